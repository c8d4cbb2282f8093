/*
 * Job with two uses, chosen by constructor. The ids constructor (mode 0) TCP-pings each listed
 * server, stores the result on the server, saves the list that holds it, and posts a redraw after
 * each id. When all ids are done, it clears pingRunning and posts FetchServersTask. The other
 * constructor (mode 1) forwards a network result to activity.onNetResult.
 */
package app.ui;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.List;

import kotlin.ranges.RangesKt;

public final class ServerTask implements Runnable {
    public final MainActivity activity;

    public final int code;

    public final boolean flag;
    public final int mode;
    public final Object payload;

    /**
     * Mode 1: flag carries success, code the code and payload the body prefix, all passed
     * unchanged to onNetResult.
     */
    public ServerTask(MainActivity activity, boolean success, int code, String bodyPrefix) {
        this.mode = 1;
        this.activity = activity;
        this.flag = success;
        this.code = code;
        this.payload = bodyPrefix;
    }
    /**
     * Mode 0: payload holds the ids, code the ping timeout in seconds and flag the silent flag.
     */
    public ServerTask(List<Integer> ids, MainActivity activity, int timeoutSec, boolean silent) {
        this.mode = 0;
        payload = ids;
        this.activity = activity;
        this.code = timeoutSec;
        this.flag = silent;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Ids are unboxed through Number, so any boxed numeric type works. An id matching
                // no server in either list is skipped, and no redraw is posted for it.
                final List idList = (List) payload;
                for (Object boxedId : idList) {
                    int id = ((Number) boxedId).intValue();
                    Server server = null;
                    // servers is searched before freeServers, so an id present in both resolves to
                    // the servers entry.
                    for (Server it : activity.getStore().servers) {
                        if (it.getId() == id) {
                            server = it;
                            break;
                        }
                    }
                    if (server == null) {
                        for (Server it : activity.getStore().freeServers) {
                            if (it.getId() == id) {
                                server = it;
                                break;
                            }
                        }
                        if (server == null) {
                            continue;
                        }
                    }
                    // -2 when the link can't be parsed or has no host
                    int ping = -2;
                    measure: {
                        ServerInfo info;
                        try {
                            // A parse failure leaves ping at -2 through the labeled break.
                            info = ConfigParser.parseProxyLink(server.getRaw());
                        } catch (Throwable ignored) {
                            break measure;
                        }
                        String host = info.host;
                        if (host != null) {
                            Integer port = info.port;
                            // Port defaults to 443 when the link gives none. The timeout is
                            // clamped to 2..8 seconds: code 1 becomes 2, 15 becomes 8, and 5 stays
                            // 5.
                            ping = ProxyUtils.tcpPing(port != null ? port.intValue() : 443, RangesKt.coerceIn(code, 2, 8), host);
                        }
                    }
                    // The server is looked up again after the ping, which can take seconds, so the
                    // result goes to whatever entry holds the id now. If the id has left both
                    // lists, the ping is dropped but the redraw is still posted.
                    ServerStore store = activity.getStore();
                    Server target = null;
                    for (Server it : store.servers) {
                        if (it.getId() == id) {
                            target = it;
                            break;
                        }
                    }
                    if (target == null) {
                        for (Server it : store.freeServers) {
                            if (it.getId() == id) {
                                target = it;
                                break;
                            }
                        }
                    }
                    if (target != null) {
                        target.setPing(ping);
                        boolean inServers = false;
                        for (Server it : store.servers) {
                            if (it.getId() == id) {
                                inServers = true;
                                break;
                            }
                        }
                        // Only the list holding the target is saved. Membership in servers is
                        // checked again because target may have come from either list.
                        if (inServers) {
                            store.saveServers();
                        } else {
                            store.saveFreeServers();
                        }
                    }
                    // One MainActivityTask 7 is posted per processed id, after its ping is stored.
                    activity.mainHandler().post(new MainActivityTask(activity, 7));
                }
                // Cleared only after the whole id list is done. Then the fetch task is posted with
                // the silent flag.
                activity.pingRunning = false;
                activity.mainHandler().post(new FetchServersTask(flag, activity, 0));
                return;
            }
            default: {
                // payload is cast to String, which only the mode-1 constructor sets.
                activity.onNetResult(flag, code, (String) payload);
                return;
            }
        }
    }
}
