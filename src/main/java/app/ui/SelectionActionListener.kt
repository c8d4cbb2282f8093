/*
 * Handles the bulk-action buttons of the server list. Mode 0 pings every selected id and any other
 * mode deletes them. An empty selection only shows a short toast.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.jalveno.client.MainActivity

class SelectionActionListener(private val owner: ServerListPanel, private val activity: MainActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // Ping Selected
                if (owner.selectedIds.isEmpty()) {
                    // Any failure while showing the toast is caught and ignored, so the click
                    // itself does not throw from here.
                    try { Toast.makeText(activity, "چیزی برای پینگ انتخاب نشده", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
                } else owner.activity.pingServers(owner.selectedIds.filterIsInstance<Int>())
            }
            else -> { // Delete Selected
                // This is the same empty check as the ping branch. Deletion receives a set, so
                // duplicate ids collapse into one.
                if (owner.selectedIds.isEmpty()) {
                    try { Toast.makeText(activity, "چیزی برای حذف انتخاب نشده", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
                } else owner.activity.deleteServers(owner.selectedIds.filterIsInstance<Int>().toSet())
            }
        }
    }
}
