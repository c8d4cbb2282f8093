package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalveno.client.Server;
import com.jalveno.client.VexSettings;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the user's servers, the fetched free servers, the selected id and the settings, all kept
 * as JSON strings in the "vex_store" preferences file.
 */
public final class ServerStore {
    public final ArrayList<Server> freeServers = new ArrayList<>();
    public final SharedPreferences prefs;

    public final ArrayList<Server> servers = new ArrayList<>();

    public VexSettings settings = new VexSettings();

    public int selectedId = -1;

    public long freeLastFetch = 0;

    public ServerStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getApplicationContext().getSharedPreferences("vex_store", Context.MODE_PRIVATE);
        this.servers.clear();
        this.freeServers.clear();
        // A malformed "servers" value is ignored. Entries read before the failure stay in the
        // list, and the rest are dropped.
        try {
            String serversJson = this.prefs.getString("servers", "[]");
            JSONArray arr = new JSONArray(serversJson != null ? serversJson : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    String raw = o.optString("raw");
                    Intrinsics.checkNotNull(raw);
                    // Entries without a link are skipped, so a stored server always has a
                    // non-empty raw.
                    if (raw.length() == 0) continue;
                    int id = o.optInt("id");
                    String name = o.optString("name", "بدون نام");
                    Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                    String protocol = o.optString("protocol", "?");
                    Intrinsics.checkNotNullExpressionValue(protocol, "optString(...)");
                    // Protocols are kept in lower case with Locale.ROOT, so the result does not
                    // depend on the device language.
                    String string = protocol.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(string, "toLowerCase(...)");
                    this.servers.add(new Server(id, name, string, raw, o.optInt("ping", -1), ""));
                }
            }
        } catch (Throwable e) {
        }
        // The free list is read the same way, but it also keeps each entry's label.
        try {
            String freeJson = this.prefs.getString("free_servers", "[]");
            JSONArray farr = new JSONArray(freeJson != null ? freeJson : "[]");
            for (int i2 = 0; i2 < farr.length(); i2++) {
                JSONObject o2 = farr.optJSONObject(i2);
                if (o2 != null) {
                    String raw2 = o2.optString("raw");
                    Intrinsics.checkNotNull(raw2);
                    if (raw2.length() != 0) {
                        int id2 = o2.optInt("id");
                        String name2 = o2.optString("name", "Vex Free Server");
                        Intrinsics.checkNotNullExpressionValue(name2, "optString(...)");
                        String protocol2 = o2.optString("protocol", "?");
                        Intrinsics.checkNotNullExpressionValue(protocol2, "optString(...)");
                        String string2 = protocol2.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(string2, "toLowerCase(...)");
                        int ping = o2.optInt("ping", -1);
                        String label = o2.optString("label", "");
                        Intrinsics.checkNotNullExpressionValue(label, "optString(...)");
                        this.freeServers.add(new Server(id2, name2, string2, raw2, ping, label));
                    }
                }
            }
        } catch (Throwable e2) {
        }
        this.freeLastFetch = this.prefs.getLong("free_last_fetch", 0);
        this.selectedId = this.prefs.getInt("selected_id", -1);
        try {
            String settingsJson = this.prefs.getString("settings", "{}");
            JSONObject so = new JSONObject(settingsJson != null ? settingsJson : "{}");
            String theme = so.optString("theme", "light");
            int mtu = so.optInt("mtu", 1500);
            // MTU is forced into 1280..9000, so a stored 1000 loads as 1280 and 10000 loads as
            // 9000.
            int mtu2 = RangesKt.coerceIn(mtu, 1280, 9000);
            String dns = so.optString("dns", "1.1.1.1");
            // An empty DNS string falls back to the default, just as a missing one does.
            if (dns.length() == 0) {
                dns = "1.1.1.1";
            }
            Set perApp = new LinkedHashSet();
            try {
                JSONArray paa = so.optJSONArray("perAppPackages");
                if (paa != null) {
                    for (int i3 = 0; i3 < paa.length(); i3++) {
                        String optString = paa.optString(i3);
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        perApp.add(optString);
                    }
                }
            } catch (Throwable e3) {
                // Any failure while reading the package list gives an empty set, not a partly
                // filled one.
                perApp = new LinkedHashSet();
            }
            boolean bypassLan = so.optBoolean("bypassLan", true);
            boolean ipv6 = so.optBoolean("ipv6", false);
            boolean mux = so.optBoolean("mux", false);
            String logLevel = so.optString("logLevel", "info");
            boolean autoConnect = so.optBoolean("autoConnect", false);
            boolean allowInsecure = so.optBoolean("allowInsecure", false);
            boolean autoReconnect = so.optBoolean("autoReconnect", true);
            boolean autoNetTest = so.optBoolean("autoNetTest", true);
            int liquidMul = so.optInt("pingTimeout", 4);
            // The "pingTimeout" value is forced into 2..8, with 4 used when it is missing.
            int liquidMul2 = RangesKt.coerceIn(liquidMul, 2, 8);
            String domainStrategy = so.optString("domainStrategy", "prefer_ipv4");
            boolean tcpFastOpen = so.optBoolean("tcpFastOpen", false);
            boolean muxPadding = so.optBoolean("muxPadding", false);
            boolean showNotifSpeed = so.optBoolean("showNotifSpeed", true);
            boolean haptic = so.optBoolean("hapticOnConnect", true);
            boolean exitIp = so.optBoolean("showExitIp", true);
            boolean sniffing = so.optBoolean("sniffing", true);
            String pinHash = so.optString("pinHash", "");
            int pinLen = RangesKt.coerceIn(so.optInt("pinLen", 0), 0, 8);
            boolean keepScreenOn = so.optBoolean("keepScreenOn", false);
            int freeRefreshSec = so.optInt("freeRefreshSec", 60);
            // Only 0, 30, 60 and 300 are accepted. Any other value, such as 120, becomes 60.
            int freeRefreshSec2 = freeRefreshSec == 0 ? 0 : freeRefreshSec == 30 ? 30 : freeRefreshSec == 300 ? 300 : 60;
            boolean relockOnExit = so.optBoolean("relockOnExit", true);
            int perAppMode = RangesKt.coerceIn(so.optInt("perAppMode", 0), 0, 2);
            Intrinsics.checkNotNull(theme);
            Intrinsics.checkNotNull(logLevel);
            Intrinsics.checkNotNull(domainStrategy);
            Intrinsics.checkNotNull(pinHash);
            this.settings = new VexSettings(theme, mtu2, dns, bypassLan, ipv6, mux, logLevel, autoConnect, allowInsecure, autoReconnect, autoNetTest, liquidMul2, perAppMode, perApp, domainStrategy, tcpFastOpen, muxPadding, showNotifSpeed, haptic, exitIp, sniffing, pinHash, pinLen, keepScreenOn, freeRefreshSec2, relockOnExit);
        } catch (Throwable e4) {
            // Any parse failure replaces every setting with the same default object as the field,
            // including fields that were read correctly.
            this.settings = new VexSettings();
        }
        // These are one-time theme migrations. Their flag is set even when the theme was left
        // alone, so each runs only once per preferences file. They must run in this order: the
        // first turns "royal" into "royal_light", and the second then turns that into "light".
        if (!this.prefs.getBoolean("theme_migrated_v316", false)) {
            if (Intrinsics.areEqual(this.settings.getTheme(), "royal")) {
                this.settings.setTheme("royal_light");
                saveSettings();
            }
            this.prefs.edit().putBoolean("theme_migrated_v316", true).apply();
        }
        if (!this.prefs.getBoolean("theme_migrated_v319", false)) {
            if (Intrinsics.areEqual(this.settings.getTheme(), "royal") || Intrinsics.areEqual(this.settings.getTheme(), "royal_light") || Intrinsics.areEqual(this.settings.getTheme(), "shir")) {
                this.settings.setTheme("light");
                saveSettings();
            }
            this.prefs.edit().putBoolean("theme_migrated_v319", true).apply();
        }
    }

    /**
     * Returns null for a blank link. If a server already has the same trimmed link, that server is
     * returned and nothing is saved.
     */
    public final Server addServer(String rawInput, String name, String protocol) {
        String raw = StringsKt.trim(rawInput).toString();
        if (raw.length() == 0) {
            return null;
        }
        Iterator it = this.servers.iterator();
        Object obj = null;
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            Server s = (Server) next;
            if (Intrinsics.areEqual(s.getRaw(), raw)) {
                obj = next;
                break;
            }
        }
        Server existing = (Server) obj;
        if (existing != null) {
            return existing;
        }
        // The new id is the highest existing id plus one. Ids 3 and 7 give 8, and an empty list
        // gives 1. An id is reused only if the highest one was removed.
        Iterator it2 = this.servers.iterator();
        if (it2.hasNext()) {
            Object next2 = it2.next();
            Server first = (Server) next2;
            Integer valueOf = Integer.valueOf(first.getId());
            while (it2.hasNext()) {
                Object next3 = it2.next();
                Server other = (Server) next3;
                Integer valueOf2 = Integer.valueOf(other.getId());
                if (valueOf.compareTo(valueOf2) < 0) {
                    valueOf = valueOf2;
                    next2 = next3;
                }
            }
            obj = next2;
        }
        Server maxOrNull = (Server) obj;
        int id = (maxOrNull != null ? maxOrNull.getId() : 0) + 1;
        String n = name;
        // An empty name gets a default name built from the new id.
        if (n.length() == 0) {
            n = "سرور " + id;
        }
        String string = protocol.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(string, "toLowerCase(...)");
        Server server = new Server(id, n, string, raw, -1, "");
        this.servers.add(server);
        saveServers();
        return server;
    }

    /**
     * Matches by id only, not by link.
     */
    public final boolean containsFreeServer(Server s) {
        if (this.freeServers.isEmpty()) {
            return false;
        }
        Iterator<Server> it = this.freeServers.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == s.getId()) {
                return true;
            }
        }
        return false;
    }

    public final void saveFreeServers() {
        try {
            JSONArray arr = new JSONArray();
            for (Server s : this.freeServers) {
                JSONObject put = new JSONObject().put("id", s.getId()).put("name", s.getName()).put("protocol", s.getProtocol()).put("raw", s.getRaw()).put("ping", s.getPing()).put("label", s.getLabel());
                arr.put(put);
            }
            // The fetch time is written in the same edit as the list, so the two are stored
            // together. apply() writes asynchronously.
            this.prefs.edit().putString("free_servers", arr.toString()).putLong("free_last_fetch", this.freeLastFetch).apply();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void saveServers() {
        try {
            JSONArray arr = new JSONArray();
            for (Server s : this.servers) {
                // No label is written, so user servers load back without one.
                JSONObject put = new JSONObject().put("id", s.getId()).put("name", s.getName()).put("protocol", s.getProtocol()).put("raw", s.getRaw()).put("ping", s.getPing());
                arr.put(put);
            }
            this.prefs.edit().putString("servers", arr.toString()).apply();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void saveSettings() {
        try {
            // These keys must match the ones read in the constructor. Otherwise the value falls
            // back to its default on the next load.
            JSONObject o = new JSONObject().put("theme", this.settings.getTheme()).put("mtu", this.settings.getMtu()).put("dns", this.settings.getDns()).put("bypassLan", this.settings.getBypassLan()).put("ipv6", this.settings.getIpv6()).put("mux", this.settings.getMux()).put("logLevel", this.settings.getLogLevel()).put("autoConnect", this.settings.getAutoConnect()).put("allowInsecure", this.settings.getAllowInsecure()).put("autoReconnect", this.settings.getAutoReconnect()).put("autoNetTest", this.settings.getAutoNetTest()).put("pingTimeout", this.settings.getPingTimeout()).put("perAppMode", this.settings.getPerAppMode()).put("perAppPackages", new JSONArray((Collection) this.settings.getPerAppPackages())).put("domainStrategy", this.settings.getDomainStrategy()).put("tcpFastOpen", this.settings.getTcpFastOpen()).put("muxPadding", this.settings.getMuxPadding()).put("showNotifSpeed", this.settings.getShowNotifSpeed()).put("hapticOnConnect", this.settings.getHapticOnConnect()).put("showExitIp", this.settings.getShowExitIp()).put("sniffing", this.settings.getSniffing()).put("pinHash", this.settings.getPinHash()).put("pinLen", this.settings.getPinLen()).put("keepScreenOn", this.settings.getKeepScreenOn()).put("freeRefreshSec", this.settings.getFreeRefreshSec()).put("relockOnExit", this.settings.getRelockOnExit());
            this.prefs.edit().putString("settings", o.toString()).apply();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The selection is saved at once, so it survives a restart.
     */
    public final void setSelectedId(int i) {
        this.selectedId = i;
        this.prefs.edit().putInt("selected_id", this.selectedId).apply();
    }

    public final Server getSelectedServer() {
        // User servers are searched first. If a free server has the same id, the user server wins.
        Iterator<Server> it = this.servers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Server next = it.next();
            if (next.getId() == this.selectedId) {
                return next;
            }
        }
        // Not among the user's servers: look in the free list
        for (Server free : this.freeServers) {
            if (free.getId() == this.selectedId) {
                return free;
            }
        }
        return null;
    }

    /**
     * Returns false and changes nothing if the id is unknown, the trimmed link is empty or cannot
     * be parsed, or another server already has the link. The server is changed only after every
     * check passes.
     */
    public final boolean updateServer(String newName, String newRaw, int id) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        Intrinsics.checkNotNullParameter(newRaw, "newRaw");
        Server found = null;
        Iterator<Server> it = this.servers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Server next = it.next();
            if (next.getId() == id) {
                found = next;
                break;
            }
        }
        Server s = found;
        if (s == null) {
            return false;
        }
        String raw = StringsKt.trim(newRaw).toString();
        if (raw.length() == 0) {
            return false;
        }
        String protocol;
        try {
            // The protocol comes from the parsed link, not from the caller, so it always matches
            // the new link.
            protocol = ConfigParser.parseProxyLink(raw).protocol;
        } catch (Throwable e) {
            return false;
        }
        if (!this.servers.isEmpty()) {
            // Reject the link if another server already uses it
            for (Server other : this.servers) {
                if (other.getId() != id && Intrinsics.areEqual(other.getRaw(), raw)) {
                    return false;
                }
            }
        }
        // An empty name keeps the current name.
        if (newName.length() == 0) {
            newName = s.getName();
        }
        s.setName(newName);
        s.setRaw(raw);
        String string = protocol.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(string, "toLowerCase(...)");
        s.setProtocol(string);
        saveServers();
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
