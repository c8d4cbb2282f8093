package app.ui;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

/**
 * Starts the server only while connectionState is "stopped". A repost during connecting or
 * connected does nothing.
 */
public final class ServerStartTask implements Runnable {
    public final Server server;
    public final MainActivity activity;
    public final int mode;

    public ServerStartTask(MainActivity a, Server s, int mode) {
        this.mode = mode;
        this.activity = a;
        this.server = s;
    }

    @Override
    public final void run() {
        Server s = server;
        MainActivity main = activity;
        // Both modes behave the same.
        switch (mode) {
            case 0: {
                if ("stopped".equals(main.getConnectionState())) {
                    main.requestStart(s);
                }
                return;
            }
            default: {
                if ("stopped".equals(main.getConnectionState())) {
                    main.requestStart(s);
                }
                return;
            }
        }
    }

}
