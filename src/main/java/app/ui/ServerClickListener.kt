/*
 * Handles a tap on one server row. Mode 0 pings only that server, and any other mode selects it.
 */
package app.ui

import android.view.View
import com.jalveno.client.Server

class ServerClickListener(private val owner: ServerListPanel, private val server: Server, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> owner.activity.pingServers(listOf(server.id))
            else -> owner.activity.selectServer(server)
        }
    }
}
