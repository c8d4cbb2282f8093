/*
 * Carries out one entry of a server's action menu when invoked, with action choosing the branch:
 * copy, select, ping, edit, rename, share, preview or delete. Each branch works only through the
 * DialogHelper and its activity. The rename and preview dialogs are built inline here. The preview
 * dialog's confirm button is a new instance of this class with action 0, so confirming it copies
 * the same raw text that was previewed.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalveno.client.Server

// Runs the server menu entry selected by action
class ServerActionTask(
    private val host: DialogHelper,
    private val server: Server,
    private val action: Int
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> { // Copy config
                try {
                    // getSystemService can return null. The safe call then skips setting the clip,
                    // but the toast below still shows.
                    val cb = ContextCompat.getSystemService(host.activity, ClipboardManager::class.java)
                    // The plain-text clip holds server.raw under the label "vex".
                    cb?.setPrimaryClip(ClipData.newPlainText("vex", server.raw))
                    host.activity.toast("کپی شد")
                } catch (_: Throwable) { }
            }
            1 -> { // Select
                host.activity.selectServer(server)
            }
            2 -> { // Single Ping
                // The single id is wrapped in a list so it goes through the same ping call used
                // for several servers.
                host.activity.pingServers(listOf(server.id))
            }
            3 -> { // Edit
                host.editServer(server)
            }
            4 -> { // Rename
                val activity = host.activity
                val column = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
                // setText puts the current name into the field, so editing starts from the
                // existing value.
                val nameIn = DialogHelper.createInput(host, "نام جدید", server.name, false, false, 8).also {
                    it.setText(server.name)
                }
                column.addView(host.createLabel("نام جدید"))
                column.addView(nameIn)
                // Save is wired to a RenameListener that receives the input view, the host and the
                // server, so the typed name is not read here.
                host.showDialog("تغییر نام", host.wrapInScroll(column, false), "ذخیره", RenameListener(nameIn, host, server, 0), "انصراف")
            }
            5 -> { // Share
                try {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    share.putExtra(Intent.EXTRA_TEXT, server.raw)
                    // createChooser lets the user pick the receiving app. If starting it throws,
                    // the catch shows a failure toast instead.
                    host.activity.startActivity(Intent.createChooser(share, "اشتراک\u200cگذاری کانفیگ"))
                } catch (_: Throwable) {
                    host.activity.toast("اشتراک\u200cگذاری ممکن نشد")
                }
            }
            6 -> { // Config Preview
                val activity = host.activity
                val column = LockScreen.createVerticalLayout(activity)
                val tv = TextView(activity).apply {
                    text = server.raw
                    textSize = 12f
                    typeface = Typeface.MONOSPACE
                    setTextColor(host.theme.textPrimary)
                    // Left-to-right direction and a monospace face keep the config text in its own
                    // order and column alignment.
                    textDirection = View.TEXT_DIRECTION_LTR
                    // 4 dp of padding is converted to pixels for each of the four sides.
                    setPadding(LockScreen.dpToPx(activity, 4), LockScreen.dpToPx(activity, 4), LockScreen.dpToPx(activity, 4), LockScreen.dpToPx(activity, 4))
                }
                column.addView(tv)
                host.showDialog("متن کانفیگ", host.wrapInScroll(column, true), "کپی", ServerActionTask(host, server, 0), "انصراف")
            }
            else -> { // Delete
                // Any action value other than 0 through 6 lands here, for example 7 or -1, and
                // deletes the server.
                host.activity.deleteServers(setOf(server.id))
            }
        }
    }
}
