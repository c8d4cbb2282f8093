/*
 * Wraps one server and an action number as a no-argument callback that asks the panel's activity
 * to ping, edit, open the menu for, or delete that server, with any number above 2 meaning delete.
 */
package app.ui

import com.jalveno.client.Server
import kotlin.jvm.internal.Lambda

class ServerAction(
    private val holder: ServerListPanel,
    private val server: Server,
    private val actionId: Int
) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        when (actionId) {
            0 -> holder.activity.pingServers(listOf(server.id))
            1 -> holder.activity.showEditServer(server)
            2 -> holder.activity.showServerMenu(server)
            else -> holder.activity.deleteServers(setOf(server.id))
        }
        return Unit
    }
}
