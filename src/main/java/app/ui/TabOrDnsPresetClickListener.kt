/*
 * Serves two click roles chosen by mode. Mode 0 casts target to the server list panel and switches
 * tabs by the tab's text. Any other mode casts target to the settings builder and applies text as
 * the DNS value.
 */
package app.ui

import android.view.View
import android.widget.Toast

class TabOrDnsPresetClickListener(private val target: Any, private val text: String, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // Tab Click
                val panel = target as ServerListPanel
                // Only an exact match with the first tab's label gives index 0. Any other text
                // opens tab 1.
                val idx = if (text == "سرورهای من") 0 else 1
                panel.tabIndex = idx
                // The selection is cleared on every switch, so ids picked on one tab are not acted
                // on in the other.
                panel.selectedIds.clear()
                panel.refreshList()
                // Free servers are fetched only on tab 1, only when none are stored, and only when
                // no free ping is running.
                if (idx == 1 && panel.activity.store.freeServers.isEmpty() && !ProxyUtils.freePingRunning) panel.activity.refreshFreeServers()
            }
            else -> { // DNS Preset Click
                val builder = target as SettingsBuilder
                builder.dnsEdit.setText(text)
                val activity = builder.act
                // The field, the stored setting and the saved settings are all updated before the
                // toast is shown.
                activity.store.settings.dns = text
                activity.store.saveSettings()
                val message = "DNS روی $text تنظیم شد"
                try { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
            }
        }
    }
}
