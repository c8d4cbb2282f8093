package app.ui;

import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;
import com.jalveno.client.TelegramGate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Runs one of two jobs picked by kind. Kind 0 only reports that pinging finished. Any other kind
 * fetches the free servers, pings them and posts a sorted list. When silent is true, no messages
 * are shown.
 */
public final class FetchServersTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final boolean silent;

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        boolean z = this.silent;
        switch (this.kind) {
            case 0:
                if (!z) {
                    try {
                        // Errors from the toast are ignored, so a failing toast cannot break the
                        // task.
                        Toast.makeText(mainActivity, "پینگ تمام شد", 0).show();
                    } catch (Throwable th) {
                    }
                }
                return;
            default:
                List fetchFreeServers = ProxyUtils.fetchFreeServers();
                // Starts as an empty list. It is replaced by the sorted list only when the fetch
                // returned servers, so the refresh task always gets a non-null list.
                Ref.ObjectRef mutableRef = new Ref.ObjectRef();
                mutableRef.element = Collections.emptyList();
                // Records whether the fetch returned any list at all, even an empty one. This is
                // separate from whether it held servers.
                boolean z2 = fetchFreeServers != null;
                List servers = fetchFreeServers != null ? fetchFreeServers : (List) mutableRef.element;
                if (!servers.isEmpty()) {
                    try {
                        // True only while this block runs. The finally below resets it even when
                        // pinging or parsing throws.
                        ProxyUtils.fallbackLoaded = true;
                        if (!servers.isEmpty()) {
                            String message = "پینگ " + servers.size() + " سرور رایگان…";
                            if (!z) {
                                UiMessageTask uiMessageTask = new UiMessageTask(mainActivity, message, 1);
                                mainActivity.mainHandler().post(uiMessageTask);
                            }
                            ArrayList arrayList = new ArrayList(servers.size());
                            for (TelegramGate.FreeServerDto raw : (List<TelegramGate.FreeServerDto>) servers) {
                                arrayList.add(raw.getRaw());
                            }
                            // Ping results come back as Server objects. They are matched to the
                            // fetched entries by their raw link below.
                            List<Server> pingAll = ProxyUtils.pingAll(arrayList);
                            // Two slots per result keeps the map from resizing while it is filled.
                            HashMap hashMap = new HashMap(pingAll.size() * 2);
                            for (Server server : pingAll) {
                                hashMap.put(server.getRaw(), Integer.valueOf(server.getPing()));
                            }
                            ArrayList arrayList2 = new ArrayList();
                            for (TelegramGate.FreeServerDto dto : (List<TelegramGate.FreeServerDto>) servers) {
                                ServerInfo parseProxyLink;
                                // A link that fails to parse is dropped from the list. It is still
                                // counted in the earlier "ping N" message.
                                try {
                                    parseProxyLink = ConfigParser.parseProxyLink(dto.getRaw());
                                } catch (Throwable unused) {
                                    continue;
                                }
                                Integer num = (Integer) hashMap.get(dto.getRaw());
                                // -2 marks an entry that has no ping result.
                                int intValue = num != null ? num.intValue() : -2;
                                int hashCode = dto.getRaw().hashCode();
                                // The id is the raw link's hash with the sign bit cleared, taken
                                // modulo 1,000,000, plus 100001, so it falls in 100001..1100000.
                                // For example, a hash of -1 gives 2147483647, then 483647, then an
                                // id of 583648. The same raw link always gets the same id, but two
                                // different links can share one.
                                arrayList2.add(new Server((int) ((((long) hashCode) & 2147483647L) % 1000000) + 100001, dto.getName(), StringsKt.isBlank(dto.getProto()) ? parseProxyLink.protocol : dto.getProto(), dto.getRaw(), intValue, dto.getLabel()));
                            }
                            // Answered servers (status 0) sort before the rest, then by ping
                            // value, then by name.
                            Function1[] selectors = {ServerLambda.PING_STATUS, ServerLambda.PING_VALUE, ServerLambda.NAME_OF};
                            java.util.Comparator comparator = ComparisonsKt.compareBy(selectors);
                            if (arrayList2.size() > 1) {
                                Collections.sort(arrayList2, comparator);
                            }
                            // Shows the size of the final list next to the number of ping results.
                            String doneMessage = arrayList2.size() + " سرور رایگان آماده شد (پاسخ\u200cگو: " + pingAll.size() + ")";
                            if (!z) {
                                UiMessageTask uiMessageTask = new UiMessageTask(mainActivity, doneMessage, 1);
                                mainActivity.mainHandler().post(uiMessageTask);
                            }
                            mutableRef.element = arrayList2;
                        }
                    } finally {
                        ProxyUtils.fallbackLoaded = false;
                    }
                } else if (fetchFreeServers != null && !z) {
                    MainActivityTask mainActivityTask = new MainActivityTask(mainActivity, 3);
                    mainActivity.mainHandler().post(mainActivityTask);
                }
                mainActivity.setFreeFetching(false);
                // Posted on every path that gets here, including an empty or null fetch.
                ServersRefreshTask serversRefreshTask = new ServersRefreshTask(mainActivity, z2, mutableRef, z);
                mainActivity.mainHandler().post(serversRefreshTask);
                return;
        }
    }

    /**
     * The parameter order differs from the field order: silent comes first and kind comes last.
     */
    public FetchServersTask(boolean silent, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.silent = silent;
        this.activity = mainActivity;
    }
}
