/*
 * Keeps the user's servers, the free server list, the selected id and the app settings both in
 * memory and as JSON strings in the "vex_store" shared preferences. The constructor loads
 * everything once, clamping settings into range and running two one-time theme rewrites. After
 * that, callers change the public fields or call addServer, updateServer and setSelectedId, and
 * the save methods write the matching key back. Saves use apply, so each write is queued rather
 * than finished when the method returns. Selection looks an id up in the user list and then in the
 * free list.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalveno.client.Server;
import com.jalveno.client.VexSettings;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerStore {
    /**
     * Free servers persist with a label and the last fetch time; user servers are saved without a
     * label.
     */
    public final ArrayList<Server> freeServers = new ArrayList<>();
    public final SharedPreferences prefs;

    public final ArrayList<Server> servers = new ArrayList<>();

    public VexSettings settings = new VexSettings();

    /**
     * -1 means nothing selected, which is also the default read from preferences.
     */
    public int selectedId = -1;

    /**
     * Written back only by saveFreeServers, together with the free list.
     */
    public long freeLastFetch = 0;

    public ServerStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getApplicationContext().getSharedPreferences("vex_store", Context.MODE_PRIVATE);
        this.servers.clear();
        this.freeServers.clear();
        // Each load block has its own catch, so corrupt servers JSON does not stop free servers or
        // settings from loading; a failure partway through an array keeps the entries added before
        // it.
        try {
            String serversJson = this.prefs.getString("servers", "[]");
            JSONArray arr = new JSONArray(serversJson != null ? serversJson : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    String raw = o.optString("raw");
                    // Entries without a link are dropped; the name and protocol fall back to
                    // defaults, ping to -1, and the protocol is lowercased.
                    if (raw.length() == 0) continue;
                    int id = o.optInt("id");
                    String name = o.optString("name", "بدون نام");
                    Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                    String protocol = o.optString("protocol", "?");
                    Intrinsics.checkNotNullExpressionValue(protocol, "optString(...)");
                    String lowerProtocol = protocol.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerProtocol, "toLowerCase(...)");
                    this.servers.add(new Server(id, name, lowerProtocol, raw, o.optInt("ping", -1), ""));
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            String freeJson = this.prefs.getString("free_servers", "[]");
            JSONArray arr = new JSONArray(freeJson != null ? freeJson : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    String raw = o.optString("raw");
                    if (raw.length() != 0) {
                        int id = o.optInt("id");
                        String name = o.optString("name", "Vex Free Server");
                        Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                        String protocol = o.optString("protocol", "?");
                        Intrinsics.checkNotNullExpressionValue(protocol, "optString(...)");
                        String lowerProtocol = protocol.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerProtocol, "toLowerCase(...)");
                        int ping = o.optInt("ping", -1);
                        String label = o.optString("label", "");
                        Intrinsics.checkNotNullExpressionValue(label, "optString(...)");
                        this.freeServers.add(new Server(id, name, lowerProtocol, raw, ping, label));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        this.freeLastFetch = this.prefs.getLong("free_last_fetch", 0);
        this.selectedId = this.prefs.getInt("selected_id", -1);
        try {
            String settingsJson = this.prefs.getString("settings", "{}");
            JSONObject json = new JSONObject(settingsJson != null ? settingsJson : "{}");
            String theme = json.optString("theme", "light");
            // Out-of-range numbers are clamped rather than rejected: an MTU of 1000 loads as 1280,
            // and 12000 loads as 9000.
            int mtu = RangesKt.coerceIn(json.optInt("mtu", 1500), 1280, 9000);
            String dns = json.optString("dns", "1.1.1.1");
            // An empty DNS string is treated the same as a missing one.
            if (dns.length() == 0) {
                dns = "1.1.1.1";
            }
            Set<String> perApp = new LinkedHashSet<>();
            // A bad package array falls back to an empty set without discarding the other
            // settings.
            try {
                JSONArray packages = json.optJSONArray("perAppPackages");
                if (packages != null) {
                    for (int i = 0; i < packages.length(); i++) {
                        perApp.add(packages.optString(i));
                    }
                }
            } catch (Throwable ignored) {
                perApp = new LinkedHashSet<>();
            }
            boolean bypassLan = json.optBoolean("bypassLan", true);
            boolean ipv6 = json.optBoolean("ipv6", false);
            boolean mux = json.optBoolean("mux", false);
            String logLevel = json.optString("logLevel", "info");
            boolean autoConnect = json.optBoolean("autoConnect", false);
            boolean allowInsecure = json.optBoolean("allowInsecure", false);
            boolean autoReconnect = json.optBoolean("autoReconnect", true);
            boolean autoNetTest = json.optBoolean("autoNetTest", true);
            int pingTimeout = RangesKt.coerceIn(json.optInt("pingTimeout", 4), 2, 8);
            String domainStrategy = json.optString("domainStrategy", "prefer_ipv4");
            boolean tcpFastOpen = json.optBoolean("tcpFastOpen", false);
            boolean muxPadding = json.optBoolean("muxPadding", false);
            boolean showNotifSpeed = json.optBoolean("showNotifSpeed", true);
            boolean haptic = json.optBoolean("hapticOnConnect", true);
            boolean exitIp = json.optBoolean("showExitIp", true);
            boolean sniffing = json.optBoolean("sniffing", true);
            String pinHash = json.optString("pinHash", "");
            int pinLen = RangesKt.coerceIn(json.optInt("pinLen", 0), 0, 8);
            boolean keepScreenOn = json.optBoolean("keepScreenOn", false);
            int storedRefreshSec = json.optInt("freeRefreshSec", 60);
            // Only 0, 30, 300 and 60 are kept; any other stored value, such as 120, becomes 60.
            int freeRefreshSec = storedRefreshSec == 0 ? 0 : storedRefreshSec == 30 ? 30 : storedRefreshSec == 300 ? 300 : 60;
            boolean relockOnExit = json.optBoolean("relockOnExit", true);
            int perAppMode = RangesKt.coerceIn(json.optInt("perAppMode", 0), 0, 2);
            this.settings = new VexSettings(theme, mtu, dns, bypassLan, ipv6, mux, logLevel, autoConnect, allowInsecure, autoReconnect, autoNetTest, pingTimeout, perAppMode, perApp, domainStrategy, tcpFastOpen, muxPadding, showNotifSpeed, haptic, exitIp, sniffing, pinHash, pinLen, keepScreenOn, freeRefreshSec, relockOnExit);
        } catch (Throwable ignored) {
            // If the settings object cannot be parsed, every setting takes the VexSettings
            // defaults.
            this.settings = new VexSettings();
        }
        // Each migration runs once, guarded by its own flag, and they run in order. A stored
        // "royal" theme becomes "royal_light" in the first and then "light" in the second when
        // both run on the same start.
        if (!this.prefs.getBoolean("theme_migrated_v316", false)) {
            if ("royal".equals(this.settings.getTheme())) {
                this.settings.setTheme("royal_light");
                saveSettings();
            }
            // The flag is set even when the theme needed no change, so the check is not repeated.
            this.prefs.edit().putBoolean("theme_migrated_v316", true).apply();
        }
        if (!this.prefs.getBoolean("theme_migrated_v319", false)) {
            if ("royal".equals(this.settings.getTheme()) || "royal_light".equals(this.settings.getTheme()) || "shir".equals(this.settings.getTheme())) {
                this.settings.setTheme("light");
                saveSettings();
            }
            this.prefs.edit().putBoolean("theme_migrated_v319", true).apply();
        }
    }

    /**
     * Returns null for a blank link, and the existing entry, without saving or renaming it, when
     * the trimmed link is already stored. A new server gets one more than the highest id: ids 3
     * and 7 give 8, and an empty list gives 1, so gaps are never reused.
     */
    public final Server addServer(String rawInput, String name, String protocol) {
        String raw = StringsKt.trim(rawInput).toString();
        if (raw.length() == 0) {
            return null;
        }
        Iterator<Server> it = this.servers.iterator();
        Server existing;
        while (true) {
            if (!it.hasNext()) {
                existing = null;
                break;
            }
            Server s = it.next();
            if (raw.equals(s.getRaw())) {
                existing = s;
                break;
            }
        }
        if (existing != null) {
            return existing;
        }
        Server highest = null;
        Iterator<Server> it2 = this.servers.iterator();
        if (it2.hasNext()) {
            highest = it2.next();
            int highestId = highest.getId();
            while (it2.hasNext()) {
                Server other = it2.next();
                int otherId = other.getId();
                if (highestId < otherId) {
                    highestId = otherId;
                    highest = other;
                }
            }
        }
        int id = (highest != null ? highest.getId() : 0) + 1;
        // A blank name becomes a fixed prefix followed by the new id.
        if (name.length() == 0) {
            name = "سرور " + id;
        }
        String lowerProtocol = protocol.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerProtocol, "toLowerCase(...)");
        // Ping starts at -1, the same value given to a stored entry that has none.
        Server server = new Server(id, name, lowerProtocol, raw, -1, "");
        this.servers.add(server);
        saveServers();
        return server;
    }

    /**
     * Matches by id only, so a different object with the same id counts as contained.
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
                arr.put(new JSONObject().put("id", s.getId()).put("name", s.getName()).put("protocol", s.getProtocol()).put("raw", s.getRaw()).put("ping", s.getPing()).put("label", s.getLabel()));
            }
            // The fetch time is written in the same edit as the list, so both change together.
            this.prefs.edit().putString("free_servers", arr.toString()).putLong("free_last_fetch", this.freeLastFetch).apply();
        } catch (Throwable e) {
            // JSON errors are passed on unchecked to the caller.
            throw rethrow(e);
        }
    }

    public final void saveServers() {
        try {
            JSONArray arr = new JSONArray();
            for (Server s : this.servers) {
                // No label is written, matching the load path that gives user servers an empty
                // label.
                arr.put(new JSONObject().put("id", s.getId()).put("name", s.getName()).put("protocol", s.getProtocol()).put("raw", s.getRaw()).put("ping", s.getPing()));
            }
            this.prefs.edit().putString("servers", arr.toString()).apply();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void saveSettings() {
        try {
            // Key names must match those read in the constructor; a key renamed in only one place
            // falls back to its default on the next start.
            JSONObject o = new JSONObject().put("theme", this.settings.getTheme()).put("mtu", this.settings.getMtu()).put("dns", this.settings.getDns()).put("bypassLan", this.settings.getBypassLan()).put("ipv6", this.settings.getIpv6()).put("mux", this.settings.getMux()).put("logLevel", this.settings.getLogLevel()).put("autoConnect", this.settings.getAutoConnect()).put("allowInsecure", this.settings.getAllowInsecure()).put("autoReconnect", this.settings.getAutoReconnect()).put("autoNetTest", this.settings.getAutoNetTest()).put("pingTimeout", this.settings.getPingTimeout()).put("perAppMode", this.settings.getPerAppMode()).put("perAppPackages", new JSONArray(this.settings.getPerAppPackages())).put("domainStrategy", this.settings.getDomainStrategy()).put("tcpFastOpen", this.settings.getTcpFastOpen()).put("muxPadding", this.settings.getMuxPadding()).put("showNotifSpeed", this.settings.getShowNotifSpeed()).put("hapticOnConnect", this.settings.getHapticOnConnect()).put("showExitIp", this.settings.getShowExitIp()).put("sniffing", this.settings.getSniffing()).put("pinHash", this.settings.getPinHash()).put("pinLen", this.settings.getPinLen()).put("keepScreenOn", this.settings.getKeepScreenOn()).put("freeRefreshSec", this.settings.getFreeRefreshSec()).put("relockOnExit", this.settings.getRelockOnExit());
            this.prefs.edit().putString("settings", o.toString()).apply();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Persists at once, unlike a direct write to the public field, which stays in memory only.
     */
    public final void setSelectedId(int id) {
        this.selectedId = id;
        this.prefs.edit().putInt("selected_id", this.selectedId).apply();
    }

    /**
     * The user's list is searched first, so if a free server shares an id with a user server, the
     * user's server is returned; the result is null when neither list holds the id.
     */
    public final Server getSelectedServer() {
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
     * Returns false and leaves the server untouched when the id is unknown, the trimmed link is
     * blank, the link cannot be parsed, or another server already has that link. The protocol
     * comes from the parsed link, and a blank name keeps the old one.
     */
    public final boolean updateServer(String newName, String newRaw, int id) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        Intrinsics.checkNotNullParameter(newRaw, "newRaw");
        Server s = null;
        Iterator<Server> it = this.servers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Server next = it.next();
            if (next.getId() == id) {
                s = next;
                break;
            }
        }
        if (s == null) {
            return false;
        }
        String raw = StringsKt.trim(newRaw).toString();
        if (raw.length() == 0) {
            return false;
        }
        String protocol;
        try {
            // Any exception from parsing is treated as an invalid link.
            protocol = ConfigParser.parseProxyLink(raw).protocol;
        } catch (Throwable e) {
            return false;
        }
        if (!this.servers.isEmpty()) {
            // Reject the link if another server already uses it
            for (Server other : this.servers) {
                // The server being edited is skipped, so saving with its own unchanged link still
                // succeeds.
                if (other.getId() != id && raw.equals(other.getRaw())) {
                    return false;
                }
            }
        }
        if (newName.length() == 0) {
            newName = s.getName();
        }
        s.setName(newName);
        s.setRaw(raw);
        String lowerProtocol = protocol.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerProtocol, "toLowerCase(...)");
        s.setProtocol(lowerProtocol);
        saveServers();
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
