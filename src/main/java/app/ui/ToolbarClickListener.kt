/*
 * Dispatches toolbar clicks by mode. Mode 0 pings all servers of the current tab, 1 clears the
 * selection, and any other mode pulses the button and opens the add menu.
 */
package app.ui

import android.animation.ObjectAnimator
import android.view.View

class ToolbarClickListener(private val owner: ServerListPanel, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // Ping All button
                if (owner.tabIndex == 0) owner.activity.pingAll() else owner.activity.pingFreeAll()
            }
            1 -> { // Cancel Selection
                // After the selection is cleared, the bottom bar and the list are both refreshed
                // to reflect the empty selection.
                owner.selectedIds.clear()
                owner.updateBottomBar()
                owner.refreshList()
            }
            else -> { // Add button
                // Both axes dip to 0.9 and return to 1 over 180 ms, which makes a short press
                // pulse on the tapped view.
                ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.9f, 1f).setDuration(180).start()
                ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.9f, 1f).setDuration(180).start()
                owner.activity.showAddMenu()
            }
        }
    }
}
