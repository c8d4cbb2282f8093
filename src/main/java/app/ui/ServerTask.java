package app.ui;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.List;

import kotlin.ranges.RangesKt;

/**
 * Mode 1 forwards a network result to MainActivity. Mode 0 pings each server id in turn and stores
 * the result.
 */
public final class ServerTask implements Runnable {
    public final MainActivity activity;

    public final int code;

    public final boolean flag;
    public final int mode;
    public final Object payload;

    /**
     * Mode 1: payload holds the body prefix string.
     */
    public ServerTask(MainActivity a, boolean success, int code, String bodyPrefix) {
        this.mode = 1;
        this.activity = a;
        this.flag = success;
        this.code = code;
        this.payload = bodyPrefix;
    }
    /**
     * Mode 0: payload holds the ids, and code is the kind used for the ping.
     */
    public ServerTask(List<Integer> ids, MainActivity activity, int kind, boolean refreshing) {
        this.mode = 0;
        payload = ids;
        this.activity = activity;
        this.code = kind;
        this.flag = refreshing;
    }
    @Override
    public final void run() {
        int kind = code;
        boolean refreshing = flag;
        Object ids = payload;
        MainActivity main = activity;
        switch (mode) {
            case 0: {
                final List idList = (List) ids;
                for (Object id1 : idList) {
                    int id = ((Number) id1).intValue();
                    Server findServer = null;
                    // Ids are looked up in servers first, then in freeServers. An id found in
                    // neither is skipped, with no ping and no UI post.
                    for (Object element : main.getStore().servers) {
                        Server it = (Server) element;
                        if (it.getId() == id) {
                            findServer = it;
                            break;
                        }
                    }
                    Server s = findServer;
                    if (s == null) {
                        Server findServer2 = null;
                        for (Object element : main.getStore().freeServers) {
                            Server it2 = (Server) element;
                            if (it2.getId() == id) {
                                findServer2 = it2;
                                break;
                            }
                        }
                        s = findServer2;
                        if (s == null) {
                            continue;
                        }
                    }
                    // -2 when the link can't be parsed or has no host
                    int p = -2;
                    measure: {
                        ServerInfo i;
                        try {
                            final String str = s.getRaw();
                            i = ConfigParser.parseProxyLink(str);
                        } catch (Throwable ignored) {
                            break measure;
                        }
                        String host = i.host;
                        if (host != null) {
                            Integer port = i.port;
                            // The port defaults to 443 when the link gives none.
                            p = ProxyUtils.tcpPing(port != null ? port.intValue() : 443, RangesKt.coerceIn(kind, 2, 8), host);
                        }
                    }
                    int ping = p;
                    // The server is looked up again after the blocking ping. If it was removed
                    // meanwhile, the result is dropped.
                    ServerStore store = main.getStore();
                    Server findServer3 = null;
                    for (Object element : store.servers) {
                        Server it3 = (Server) element;
                        if (it3.getId() == id) {
                            findServer3 = it3;
                            break;
                        }
                    }
                    Server obj = findServer3;
                    if (obj == null) {
                        Server findServer4 = null;
                        for (Object element : store.freeServers) {
                            Server it4 = (Server) element;
                            if (it4.getId() == id) {
                                findServer4 = it4;
                                break;
                            }
                        }
                        obj = findServer4;
                    }
                    Server t = obj;
                    if (t != null) {
                        t.setPing(ping);
                        boolean inServers = false;
                        for (Object element : store.servers) {
                            Server it6 = (Server) element;
                            if (it6.getId() == id) {
                                inServers = true;
                                break;
                            }
                        }
                        // Saves only the list that holds the server, checking servers first as the
                        // lookup did.
                        if (inServers) {
                            store.saveServers();
                        } else {
                            store.saveFreeServers();
                        }
                    }
                    // Posted once per pinged id, so results show up one by one.
                    main.mainHandler().post(new MainActivityTask(main, 7));
                }
                // Cleared only after the whole id list is done. Then the fetch task is posted with
                // the refreshing flag.
                main.pingRunning = false;
                main.mainHandler().post(new FetchServersTask(refreshing, main, 0));
                return;
            }
            default: {
                String msg = (String) ids;
                main.onNetResult(refreshing, kind, msg);
                return;
            }
        }
    }
}
