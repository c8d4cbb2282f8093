/*
 * Runnable that starts a connection to the given server only while the activity reports the state
 * "stopped", and does nothing in any other state. Both mode branches run the same check and call,
 * so mode does not change its behavior.
 */
package app.ui;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

public final class ServerStartTask implements Runnable {
    public final Server server;
    public final MainActivity activity;
    public final int mode;

    public ServerStartTask(MainActivity activity, Server server, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.server = server;
    }

    @Override
    public final void run() {
        Server srv = server;
        MainActivity act = activity;
        switch (mode) {
            case 0: {
                if ("stopped".equals(act.getConnectionState())) {
                    act.requestStart(srv);
                }
                return;
            }
            default: {
                if ("stopped".equals(act.getConnectionState())) {
                    act.requestStart(srv);
                }
                return;
            }
        }
    }

}
