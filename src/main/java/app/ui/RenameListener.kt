package app.ui

import android.widget.EditText
import com.jalveno.client.Server

/**
 * Save action of the rename dialog (ServerActionTask 4): gives [server] the trimmed text of
 * [nameIn] through ServerStore.updateServer (link unchanged) and redraws. A blank name changes
 * nothing. Kind 0 is the only kind.
 */
class RenameListener(
    val nameIn: EditText,
    val host: DialogHelper,
    val server: Server,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        val activity = host.activity
        val name = nameIn.text.toString().trim()
        if (name.isEmpty()) {
            activity.toast("نام خالی است")
            return
        }
        if (!activity.store.updateServer(name, server.raw, server.id)) {
            activity.toast("تغییر نام ناموفق بود")
            return
        }
        activity.renderAll()
        activity.toast("نام سرور عوض شد")
    }
}
