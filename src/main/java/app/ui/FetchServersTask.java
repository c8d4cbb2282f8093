/*
 * Kind 0 shows a short toast unless silent. Any other kind fetches the free server list, pings
 * every entry, builds sorted Server objects and posts the outcome to the main handler.
 * ProxyUtils.freePingRunning stays true for the whole ping phase. The activity's free-fetching
 * flag is cleared before the final ServersRefreshTask is posted with the result list. Progress and
 * summary messages go through UiMessageTask kind 1, and all UI work is posted to
 * activity.mainHandler() rather than done here.
 */
package app.ui;

import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;
import com.jalveno.client.GateDtos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class FetchServersTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final boolean silent;

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        boolean silent = this.silent;
        switch (this.kind) {
            case 0:
                if (!silent) {
                    try {
                        // Any error from showing the toast is swallowed.
                        Toast.makeText(activity, "پینگ تمام شد", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            default:
                List<GateDtos.FreeServerDto> fetched = ProxyUtils.fetchFreeServers();
                // resultRef starts as an empty list and is replaced only after servers were
                // pinged, so a failed or empty fetch delivers an empty list.
                Ref.ObjectRef resultRef = new Ref.ObjectRef();
                resultRef.element = Collections.emptyList();
                // A null fetch counts as failure and reaches the refresh task as
                // fetchSucceeded=false. An empty but non-null list counts as success.
                boolean fetchSucceeded = fetched != null;
                List<GateDtos.FreeServerDto> servers = fetched != null ? fetched : (List<GateDtos.FreeServerDto>) resultRef.element;
                if (!servers.isEmpty()) {
                    try {
                        ProxyUtils.freePingRunning = true;
                        if (!servers.isEmpty()) {
                            String message = "پینگ " + servers.size() + " سرور رایگان…";
                            if (!silent) {
                                activity.mainHandler().post(new UiMessageTask(activity, message, 1));
                            }
                            ArrayList<String> raws = new ArrayList<>(servers.size());
                            for (GateDtos.FreeServerDto dto : servers) {
                                raws.add(dto.getRaw());
                            }
                            List<Server> pinged = ProxyUtils.pingAll(raws);
                            // Pings are looked up by raw link. If two pinged servers share a raw
                            // link, the later one's ping wins.
                            HashMap<String, Integer> pingByRaw = new HashMap<>(pinged.size() * 2);
                            for (Server server : pinged) {
                                pingByRaw.put(server.getRaw(), Integer.valueOf(server.getPing()));
                            }
                            ArrayList<Server> result = new ArrayList<>();
                            for (GateDtos.FreeServerDto dto : servers) {
                                ServerInfo info;
                                try {
                                    // Entries whose raw link cannot be parsed are dropped from the
                                    // result.
                                    info = ConfigParser.parseProxyLink(dto.getRaw());
                                } catch (Throwable unused) {
                                    continue;
                                }
                                Integer storedPing = pingByRaw.get(dto.getRaw());
                                // -2 marks a server that pingAll returned no result for. Like any
                                // negative ping, it sorts after reachable servers.
                                int ping = storedPing != null ? storedPing.intValue() : -2;
                                int hashCode = dto.getRaw().hashCode();
                                // The id comes from the raw link's hash, masked to non-negative,
                                // taken mod 1,000,000 and raised by 100001, so it lies in
                                // 100001..1100000. For example, hashCode -5 gives 2147483643, then
                                // 483643, then 583644. The protocol falls back to the parsed one
                                // when the DTO's is blank.
                                result.add(new Server((int) ((((long) hashCode) & 2147483647L) % 1000000) + 100001, dto.getName(), StringsKt.isBlank(dto.getProto()) ? info.protocol : dto.getProto(), dto.getRaw(), ping, dto.getLabel()));
                            }
                            // Sort order is reachable (ping >= 0) first, then ascending ping, then
                            // name. Pings 120, -2 and 40 end up as 40, 120, -2.
                            Function1[] selectors = {ServerLambda.PING_STATUS, ServerLambda.PING_VALUE, ServerLambda.NAME_OF};
                            java.util.Comparator comparator = ComparisonsKt.compareBy(selectors);
                            if (result.size() > 1) {
                                Collections.sort(result, comparator);
                            }
                            String doneMessage = result.size() + " سرور رایگان آماده شد (پاسخ\u200cگو: " + pinged.size() + ")";
                            if (!silent) {
                                activity.mainHandler().post(new UiMessageTask(activity, doneMessage, 1));
                            }
                            resultRef.element = result;
                        }
                    } finally {
                        // Reset in finally so an exception during pinging does not leave the flag
                        // set. Such an exception still skips the flag clearing and refresh posted
                        // below.
                        ProxyUtils.freePingRunning = false;
                    }
                } else if (fetched != null && !silent) {
                    // MainActivityTask kind 3 is posted only for an empty non-null fetch when not
                    // silent.
                    activity.mainHandler().post(new MainActivityTask(activity, 3));
                }
                activity.setFreeFetching(false);
                activity.mainHandler().post(new ServersRefreshTask(activity, fetchSucceeded, resultRef, silent));
                return;
        }
    }

    public FetchServersTask(boolean silent, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.silent = silent;
        this.activity = mainActivity;
    }
}
