/*
 * Collects static helpers that share cached state. Theme colors are picked by key, and the two
 * fonts are loaded once into static fields. One blocking HTTP helper backs every admin-server
 * call; those calls turn any failure into null, false or an open-gate default. TCP pings time a
 * single socket connect, and pingAll runs many of them on a short-lived thread pool. The parse
 * methods fill a ProxyConfig from a JSON outbound, a vmess base64 payload, an ss link or a generic
 * link and keep the trimmed text in source. buildUri and buildJson then check the address and port
 * and merge the edited fields back into that source, so keys and parameters the editor doesn't
 * know about survive.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.res.ResourcesCompat;

import app.vex.bg.DispatchingRunnable;

import com.jalveno.client.R;
import com.jalveno.client.Server;
import com.jalveno.client.GateDtos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: theme palettes and typefaces, the admin ("gate") server calls, TCP pings, and
 * the parse / rebuild of single configs for the config editor.
 */
public final class ProxyUtils {
    // The admin server. Its paths all have the form /v1/<name>.
    public static final String GATE_URL = "https://admin.example";
    /**
     * Sent as the User-Agent header on every request made through request().
     */
    public static final String USER_AGENT = "VEX-Client/3.18";

    /**
     * True while FetchServersTask pings a fetched free list; MainActivity.refreshFreeServers
     * refuses a second fetch meanwhile.
     */
    public static volatile boolean freePingRunning = false;

    // Font R.font.app_regular once loaded (LockScreen.createLabel fills it too).
    public static Typeface bodyTypeface;
    /**
     * Cached bold font; it stays null until a load succeeds.
     */
    private static Typeface secondaryTypeface;

    /**
     * Only static members; the class is never instantiated.
     */
    private ProxyUtils() {
    }

    // Theme keys: "dark", and "light", the default, also for unknown keys.
    public static ThemePalette pickTheme(Context ctx, String theme) {
        // A null key is mapped to "light" before the switch, because switching on a null String
        // throws NullPointerException.
        switch (theme == null ? "light" : theme) {
            case "dark":
                return new ThemePalette(-16381420, -15985626, -15656143, -15260865, -14734003, -1117185, -5917998,
                        -10516225, -1, -12856185, -612319, -34215, -43920, 1028619519, false);
            default:
                return new ThemePalette(-1117446, -1, -1, -854532, -2038030, -15392712, -11379078,
                        -12620048, -1, -15426970, -3834112, -2862305, -2740650, 693075199, true);
        }
    }

    // Light when the background's perceived brightness (8-bit luma) is above 140, as AnimatedView
    // judges it.
    public static boolean isLightColor(ThemePalette p) {
        int c = p.background;
        // Blue sits in bits 0-7, green in 8-15 and red in 16-23, and the weights add up to 1.0. A
        // mid-gray 0xFF808080 gives 128, which is not above 140, so it counts as dark. White gives
        // 255 and counts as light.
        return (c & 0xff) * 0.114 + (c >> 8 & 0xff) * 0.587 + (c >> 16 & 0xff) * 0.299 > 140.0;
    }

    // The body font (R.font.app_regular); Typeface.DEFAULT when it can't be loaded.
    public static Typeface loadPrimaryTypeface(Context ctx) {
        // The cached font is shared by all callers, so the first context that loads it
        // successfully decides the typeface for the rest of the process.
        if (bodyTypeface == null) bodyTypeface = loadFont(ctx, R.font.app_regular);
        return bodyTypeface != null ? bodyTypeface : Typeface.DEFAULT;
    }

    // The app's main font for titles, inputs and buttons (R.font.app_bold); DEFAULT_BOLD when it
    // can't be loaded.
    public static Typeface loadSecondaryTypeface(Context ctx) {
        if (secondaryTypeface == null) secondaryTypeface = loadFont(ctx, R.font.app_bold);
        return secondaryTypeface != null ? secondaryTypeface : Typeface.DEFAULT_BOLD;
    }

    // A font resource, or null when it can't be loaded (so a later call tries again).
    private static Typeface loadFont(Context ctx, int id) {
        try {
            // Catching Throwable covers a missing or broken font resource as well as a null
            // result, so font loading never crashes the UI.
            return ResourcesCompat.getFont(ctx, id);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // A random id made on first use and kept in the prefs "vex_device".
    public static String getDeviceId(Context ctx) {
        // The id lives only in this prefs file. It survives restarts, but clearing app data
        // creates a new one.
        SharedPreferences p = ctx.getApplicationContext().getSharedPreferences("vex_device", Context.MODE_PRIVATE);
        String id = p.getString("did", null);
        // An empty stored id is treated like a missing one and replaced.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            p.edit().putString("did", id).apply();
        }
        return id;
    }

    public static String deviceModel() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Avoids repeating the maker when the model already starts with it, ignoring case. Maker
        // "Acme" with model "acme X1" gives "acme X1", and with model "X1" it gives "Acme X1".
        // When the maker is empty, startsWith("") is true and the model is returned alone.
        return model.toLowerCase(Locale.ROOT).startsWith(maker.toLowerCase(Locale.ROOT)) ? model : (maker + " " + model).trim();
    }

    // Sends one request; returns the body of a 2xx answer, throws otherwise.
    private static String request(String method, String url, String jsonBody) throws IOException {
        // Blocking network I/O, which Android refuses on the main thread, so callers must run it
        // on a worker thread.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            // The read timeout applies to each read, so a slow body that keeps trickling can take
            // longer than 15 seconds overall.
            c.setConnectTimeout(10_000);
            c.setReadTimeout(15_000);
            c.setUseCaches(false);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent", USER_AGENT);
            if (jsonBody != null) {
                byte[] bytes = jsonBody.getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is taken from the UTF-8 bytes rather than the string, so non-ASCII
                // characters are counted correctly in Content-Length.
                c.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // getResponseCode sends the request and waits for the status. A non-2xx status throws
            // here, before getInputStream, and any error body is discarded.
            int code = c.getResponseCode();
            if (code < 200 || code > 299) throw new IOException("HTTP " + code);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                // The whole body is buffered in memory and always decoded as UTF-8, whatever
                // charset the server declares.
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every throw, so the connection is released on every path.
            c.disconnect();
        }
    }

    // GET of a user-given URL (subscriptions); throws on any failure.
    public static String fetchText(String url) throws IOException {
        // Network failures, non-2xx statuses and malformed URLs all reach the caller as
        // IOException.
        return request("GET", url, null);
    }

    // POSTs the JSON to the admin server; the answer body, or null on any failure.
    public static String postToGate(String path, JSONObject body) {
        // Any exception maps to null, including one from a null body.
        try {
            return request("POST", GATE_URL + path, body.toString());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The admin's gate state: {"gate":"open"|"closed","reason":...,"min_ver":...}. When the server
     * can't be reached or answers badly the app stays open (gate "open", no reason, min_ver 0).
     */
    public static GateDtos.GateInfo fetchGateInfo() {
        try {
            JSONObject j = new JSONObject(request("GET", GATE_URL + "/v1/gate", null));
            String reason = j.optString("reason", "");
            return new GateDtos.GateInfo(j.optString("gate", "open"), reason.isEmpty() ? null : reason, j.optInt("min_ver", 0));
        } catch (Throwable t) {
            return new GateDtos.GateInfo("open", null, 0);
        }
    }

    // Keeps the last gate state seen and when, in the prefs "vex_gate".
    public static void reportGateState(Context ctx, String gate) {
        // apply() writes asynchronously. "at" is wall-clock milliseconds.
        ctx.getApplicationContext().getSharedPreferences("vex_gate", Context.MODE_PRIVATE).edit()
                .putString("gate", gate).putLong("at", System.currentTimeMillis()).apply();
    }

    // The free servers the admin lists ({"servers":[{id,name,proto,raw,label}]}), or null on failure.
    public static List<GateDtos.FreeServerDto> fetchFreeServers() {
        try {
            // A missing "servers" array throws and yields null, so null means failure while an
            // empty list means the server listed nothing.
            JSONArray arr = new JSONObject(request("GET", GATE_URL + "/v1/free", null)).getJSONArray("servers");
            List<GateDtos.FreeServerDto> out = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String raw = o.optString("raw", "").trim();
                // Entries without a raw link are skipped. An entry without "id" takes its array
                // index as its id.
                if (raw.isEmpty()) continue;
                out.add(new GateDtos.FreeServerDto(o.optLong("id", i), o.optString("name", ""), o.optString("proto", ""), raw, o.optString("label", "")));
            }
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    // The admin's notices ({"notices":[{id,title,body}]}) for Notifier, or null on failure.
    public static List<GateDtos.NotifDto> fetchNotices() {
        try {
            JSONArray arr = new JSONObject(request("GET", GATE_URL + "/v1/notices", null)).getJSONArray("notices");
            List<GateDtos.NotifDto> out = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // "id" is read with getLong, so a single notice without a numeric id makes the
                // whole fetch return null.
                out.add(new GateDtos.NotifDto(o.getLong("id"), o.optString("title", ""), o.optString("body", "")));
            }
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    // Reports bytes used on free or private servers; true when the server took it ({"ok":true}).
    public static boolean reportTraffic(long bytes, String deviceId, String kind) {
        try {
            JSONObject o = new JSONObject();
            o.put("did", deviceId);
            o.put("bytes", bytes);
            o.put("kind", kind);
            // A reply without "ok" counts as false.
            return new JSONObject(request("POST", GATE_URL + "/v1/traffic", o.toString())).optBoolean("ok");
        } catch (Throwable t) {
            return false;
        }
    }

    // The address the admin server sees this device come from ({"ip","country","code"}), or null.
    public static ExitInfo fetchExitIp() {
        try {
            JSONObject j = new JSONObject(request("GET", GATE_URL + "/v1/ip", null));
            String ip = j.optString("ip", "");
            // Without an ip the whole answer is dropped. Empty country or code values become null
            // individually.
            if (ip.isEmpty()) return null;
            String country = j.optString("country", "");
            String code = j.optString("code", "");
            return new ExitInfo(ip, country.isEmpty() ? null : country, code.isEmpty() ? null : code);
        } catch (Throwable t) {
            return null;
        }
    }

    // TCP connect time to host:port in ms (at least 1), or -2 (shown as "×"; -1 is "not pinged
    // yet") when it fails or times out.
    public static int tcpPing(int port, int timeoutSec, String host) {
        try {
            InetSocketAddress addr = new InetSocketAddress(host, port);
            // The InetSocketAddress constructor has already done the DNS lookup, so lookup time is
            // not counted. A name that doesn't resolve returns -2 without connecting.
            if (addr.isUnresolved()) return -2;
            try (Socket s = new Socket()) {
                long t0 = System.nanoTime();
                // A timeoutSec of 0 passes 0 to connect, which Socket treats as no timeout at all.
                s.connect(addr, timeoutSec * 1000);
                // Times under a millisecond round down to 0 and are lifted to 1, so a success is
                // never confused with 0 or the negative markers.
                return (int) Math.max(1L, (System.nanoTime() - t0) / 1_000_000L);
            }
        } catch (Throwable t) {
            return -2;
        }
    }

    // Pings every link at once (DispatchingRunnable kind 12); the ones that answered, as Servers.
    public static List<Server> pingAll(List<String> raws) {
        // Synchronized because every worker thread adds to this list at once.
        List<Server> out = Collections.synchronizedList(new ArrayList<>());
        if (raws.isEmpty()) return out;
        // Up to 16 threads, so 3 links get 3 threads and 40 links share 16.
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(16, raws.size()));
        for (String raw : raws) pool.execute(new DispatchingRunnable(raw, 12, out));
        // shutdown() only stops new tasks; the queued pings still run to completion.
        pool.shutdown();
        try {
            // The wait is capped at 60 seconds and its result is not checked. Pings that finish
            // later are missing from the returned copy.
            pool.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so the caller can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
        synchronized (out) {
            // Copying inside a lock on the list itself follows the synchronizedList rule for
            // iteration, so a late add can't break the copy.
            return new ArrayList<>(out);
        }
    }

    // A sing-box outbound object.
    public static ProxyConfig parseJsonOutbound(String text) throws JSONException {
        ProxyConfig c = new ProxyConfig();
        c.source = text.trim();
        c.format = "json";
        JSONObject o = new JSONObject(c.source);
        String type = o.optString("type", "");
        // Reads "type", or "protocol" when "type" is absent, and normalizes "shadowsocks" to "ss"
        // and "hy2" to "hysteria2".
        if (type.isEmpty()) type = o.optString("protocol", "");
        type = type.toLowerCase(Locale.ROOT);
        if (type.equals("shadowsocks")) type = "ss";
        if (type.equals("hy2")) type = "hysteria2";
        // The structured editor has fields for these only; others (wireguard) get the raw editor.
        if (!Arrays.asList("vless", "vmess", "trojan", "ss", "hysteria2", "tuic").contains(type)) throw new IllegalArgumentException(type);
        c.protocol = type;
        // The values are trimmed by firstNonBlank, and the first non-blank of tag, name and remark
        // wins.
        c.name = firstNonBlank(o.optString("tag", ""), o.optString("name", ""), o.optString("remark", ""));
        c.address = firstNonBlank(o.optString("server", ""), o.optString("address", ""));
        int port = o.optInt("server_port", 0);
        // A positive numeric server_port wins; otherwise the "port" key is taken as text, so
        // {"port":"443"} gives "443".
        c.port = port > 0 ? String.valueOf(port) : o.optString("port", "");
        // The presence of a "secret" key alone selects the manual-form layout.
        if (o.has("secret")) {
            // The manual form's own flat keys (ServerFormSubmitTask).
            c.credential = o.optString("secret", "");
            c.method = o.optString("method", "");
            c.network = o.optString("network", "");
            c.security = o.optString("security", "");
            c.sni = o.optString("sni", "");
            c.host = o.optString("host", "");
            c.path = o.optString("path", "");
            c.serviceName = o.optString("serviceName", "");
            c.fingerprint = o.optString("fp", "");
            c.publicKey = o.optString("pbk", "");
            c.shortId = o.optString("sid", "");
            c.alpn = o.optString("alpn", "");
            return c;
        }
        if (type.equals("tuic")) {
            String pw = o.optString("password", "");
            // uuid "u1" with password "p" gives "u1:p", and with no password it gives "u1".
            c.credential = o.optString("uuid", "") + (pw.isEmpty() ? "" : ":" + pw);
        } else {
            c.credential = firstNonBlank(o.optString("uuid", ""), o.optString("password", ""));
        }
        // vmess keeps its cipher under "security"; the other protocols use "method".
        c.method = o.optString(type.equals("vmess") ? "security" : "method", "");
        JSONObject tr = o.optJSONObject("transport");
        if (tr != null) {
            c.network = tr.optString("type", "");
            c.path = tr.optString("path", "");
            c.serviceName = tr.optString("service_name", "");
            JSONArray hosts = tr.optJSONArray("host");
            // host can be an array, where its first element is used, or a plain string. A ws-style
            // headers.Host is the fallback when both are empty.
            c.host = hosts != null ? hosts.optString(0, "") : tr.optString("host", "");
            JSONObject headers = tr.optJSONObject("headers");
            if (c.host.isEmpty() && headers != null) c.host = headers.optString("Host", "");
        }
        JSONObject tls = o.optJSONObject("tls");
        // A tls object with enabled false is ignored, and security then falls back to "none"
        // below.
        if (tls != null && tls.optBoolean("enabled", false)) {
            c.security = "tls";
            c.sni = tls.optString("server_name", "");
            JSONArray alpn = tls.optJSONArray("alpn");
            if (alpn != null) {
                List<String> parts = new ArrayList<>();
                for (int i = 0; i < alpn.length(); i++) parts.add(alpn.optString(i));
                // ["h2","http/1.1"] becomes "h2,http/1.1".
                c.alpn = TextUtils.join(",", parts);
            } else {
                c.alpn = tls.optString("alpn", "");
            }
            JSONObject utls = tls.optJSONObject("utls");
            if (utls != null) c.fingerprint = utls.optString("fingerprint", "");
            JSONObject reality = tls.optJSONObject("reality");
            // An enabled reality block replaces "tls" as the security value.
            if (reality != null && reality.optBoolean("enabled", false)) {
                c.security = "reality";
                c.publicKey = reality.optString("public_key", "");
                c.shortId = reality.optString("short_id", "");
            }
        }
        // Defaults apply only to vless, vmess and trojan; the other protocols keep empty network
        // and security fields.
        if (c.supportsTransport()) {
            if (c.network.isEmpty()) c.network = "tcp";
            if (c.security.isEmpty()) c.security = "none";
        }
        return c;
    }

    public static ProxyConfig parseVmessLink(String text) throws JSONException {
        ProxyConfig c = new ProxyConfig();
        c.source = text.trim();
        c.protocol = "vmess";
        // A payload that isn't base64 throws IllegalArgumentException, and a payload that isn't
        // JSON throws JSONException.
        String decoded = ConfigParser.decodeBase64Url(afterScheme(c.source));
        if (decoded == null) throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
        JSONObject j = new JSONObject(decoded);
        c.name = j.optString("ps", "");
        c.address = j.optString("add", "");
        c.port = j.optString("port", "");
        c.credential = j.optString("id", "");
        c.method = j.optString("scy", "");
        c.network = firstNonBlank(j.optString("net", ""), "tcp");
        String tls = j.optString("tls", "");
        // An empty "tls" value means no TLS and is stored as "none", which buildUri writes back as
        // "".
        c.security = tls.isEmpty() ? "none" : tls;
        c.sni = j.optString("sni", "");
        c.host = j.optString("host", "");
        c.path = j.optString("path", "");
        // vmess links carry a gRPC service name in "path".
        if (c.network.equals("grpc")) {
            c.serviceName = c.path;
            c.path = "";
        }
        c.fingerprint = j.optString("fp", "");
        c.alpn = j.optString("alpn", "");
        return c;
    }

    // ss://base64(method:password)@host:port#name, ss://method:password@host:port, or the legacy
    // ss://base64(method:password@host:port)#name.
    public static ProxyConfig parseShadowsocksLink(String text) {
        ProxyConfig c = new ProxyConfig();
        c.source = text.trim();
        c.protocol = "ss";
        String rest = afterScheme(c.source);
        c.name = fragment(rest);
        // The name comes from the fragment, and any query is dropped before the userinfo and host
        // are split.
        String body = before(before(rest, "#"), "?");
        // Without '@' the body is taken as the legacy form, with host and port inside the base64.
        if (!body.contains("@")) {
            body = ConfigParser.decodeBase64Url(body);
            if (body == null) throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
        }
        // The last '@' is used, so an '@' inside the password stays in the user part. A body still
        // lacking '@' makes this index -1.
        int at = body.lastIndexOf('@');
        String user = body.substring(0, at);
        // Userinfo without ':' is taken as base64. If decoding fails it stays raw, which leaves
        // the whole string as the method and an empty credential.
        if (!user.contains(":")) {
            String decoded = ConfigParser.decodeBase64Url(user);
            if (decoded != null) user = decoded;
        } else {
            user = ConfigParser.decodeUrlComponent(user);
        }
        // Splits at the first colon, so the password may itself contain ':'. "aes-128-gcm:a:b"
        // gives method "aes-128-gcm" and credential "a:b".
        int colon = user.indexOf(':');
        c.method = colon < 0 ? user : user.substring(0, colon);
        c.credential = colon < 0 ? "" : user.substring(colon + 1);
        setHostPort(c, body.substring(at + 1));
        return c;
    }

    // vless / trojan / hysteria2 / tuic links: scheme://credential@host:port?params#name
    public static ProxyConfig parseProxyLink(String text, String scheme) {
        ProxyConfig c = new ProxyConfig();
        c.source = text.trim();
        c.protocol = scheme;
        String rest = afterScheme(c.source);
        c.name = fragment(rest);
        String noFragment = before(rest, "#");
        String authority = before(noFragment, "?");
        // Without '@' the credential is "" and substring(0) passes the whole authority on as host
        // and port.
        int at = authority.lastIndexOf('@');
        c.credential = at < 0 ? "" : ConfigParser.decodeUrlComponent(authority.substring(0, at));
        setHostPort(c, authority.substring(at + 1));
        // queryOf strips the fragment itself, so the full source is passed in.
        Map<String, String> q = queryOf(c.source);
        // "peer" is used as the SNI only when "sni" is blank.
        c.sni = firstNonBlank(get(q, "sni"), get(q, "peer"));
        c.alpn = get(q, "alpn");
        if (c.supportsTransport()) {
            c.network = firstNonBlank(get(q, "type"), "tcp");
            c.security = firstNonBlank(get(q, "security"), "none");
            c.host = get(q, "host");
            c.path = get(q, "path");
            c.serviceName = get(q, "serviceName");
            c.fingerprint = get(q, "fp");
            c.publicKey = get(q, "pbk");
            c.shortId = get(q, "sid");
        }
        return c;
    }

    // Rebuilds a link from the edited fields, keeping the other parameters of the source link.
    public static String buildUri(ProxyConfig c) throws JSONException {
        // Validates first, so an empty address or a bad port throws before anything is built.
        String hostPort = hostPort(c);
        String name = c.name.isEmpty() ? "" : "#" + encode(c.name);
        switch (c.protocol) {
            case "vmess": {
                JSONObject j;
                try {
                    // Starts from the decoded source JSON so that unknown keys survive. Any
                    // failure, such as a source that isn't a vmess link, starts from an empty
                    // object instead.
                    j = new JSONObject(ConfigParser.decodeBase64Url(afterScheme(c.source)));
                } catch (Throwable t) {
                    j = new JSONObject();
                }
                j.put("v", "2");
                j.put("ps", c.name);
                j.put("add", c.address);
                j.put("port", c.port);
                j.put("id", c.credential);
                // An empty field deletes the key rather than writing "".
                putOrRemove(j, "scy", c.method);
                j.put("net", firstNonBlank(c.network, "tcp"));
                putOrRemove(j, "host", c.host);
                // A gRPC service name goes back into "path", the inverse of parseVmessLink.
                putOrRemove(j, "path", c.network.equals("grpc") ? c.serviceName : c.path);
                j.put("tls", c.security.equals("none") ? "" : c.security);
                putOrRemove(j, "sni", c.sni);
                putOrRemove(j, "alpn", c.alpn);
                putOrRemove(j, "fp", c.fingerprint);
                // Standard base64 with padding, unlike the URL-safe unpadded form used for ss
                // below.
                return "vmess://" + Base64.encodeToString(j.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
            case "ss": {
                String user = Base64.encodeToString((c.method + ":" + c.credential).getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                // The source's query parameters are copied back unchanged; only the userinfo,
                // host, port and name come from the fields.
                return "ss://" + user + "@" + hostPort + query(queryOf(c.source)) + name;
            }
            default: {
                // This branch covers vless, trojan, hysteria2 and tuic. It starts from the
                // source's parameters in their original order, and "peer" is dropped because "sni"
                // now carries that value.
                Map<String, String> q = queryOf(c.source);
                put(q, "sni", c.sni);
                q.remove("peer");
                if (c.supportsTransport()) {
                    put(q, "type", c.network);
                    put(q, "security", c.security);
                    put(q, "host", c.host);
                    put(q, "path", c.path);
                    put(q, "serviceName", c.serviceName);
                    put(q, "fp", c.fingerprint);
                    put(q, "pbk", c.publicKey);
                    put(q, "sid", c.shortId);
                }
                // For hysteria2 the source's alpn parameter passes through unedited.
                if (c.supportsTransport() || c.protocol.equals("tuic")) put(q, "alpn", c.alpn);
                // tuic's credential is uuid:password; each half is encoded on its own.
                String user;
                int colon = c.credential.indexOf(':');
                if (c.protocol.equals("tuic") && colon >= 0) {
                    // The two halves are encoded separately so that the colon stays a literal
                    // separator: "id:p@ss" becomes "id:p%40ss".
                    user = encode(c.credential.substring(0, colon)) + ":" + encode(c.credential.substring(colon + 1));
                } else {
                    user = encode(c.credential);
                }
                return c.protocol + "://" + user + "@" + hostPort + query(q) + name;
            }
        }
    }

    // Rebuilds the JSON outbound from the edited fields, keeping the source object's other keys.
    public static String buildJson(ProxyConfig c) throws JSONException {
        // Called only to validate the address and port; its result is not needed.
        hostPort(c);
        JSONObject o;
        try {
            // A source that isn't JSON, such as a link, starts an empty object.
            o = new JSONObject(c.source);
        } catch (Throwable t) {
            o = new JSONObject();
        }
        if (o.has("secret")) {
            // Written back in the manual form's keys, as parseJsonOutbound read them.
            putOrRemove(o, "name", c.name);
            o.put("address", c.address);
            o.put("port", c.port);
            o.put("secret", c.credential);
            putOrRemove(o, "method", c.method);
            putOrRemove(o, "sni", c.sni);
            putOrRemove(o, "alpn", c.alpn);
            if (c.supportsTransport()) {
                o.put("network", firstNonBlank(c.network, "tcp"));
                o.put("security", firstNonBlank(c.security, "none"));
                putOrRemove(o, "host", c.host);
                putOrRemove(o, "path", c.path);
                putOrRemove(o, "serviceName", c.serviceName);
                putOrRemove(o, "fp", c.fingerprint);
                putOrRemove(o, "pbk", c.publicKey);
                putOrRemove(o, "sid", c.shortId);
            }
            return o.toString();
        }
        o.put("type", c.protocol.equals("ss") ? "shadowsocks" : c.protocol);
        putOrRemove(o, "tag", c.name);
        o.put("server", c.address);
        // hostPort has already checked the port, so parseInt can't fail here.
        o.put("server_port", Integer.parseInt(c.port));
        // Removes the flat keys that parseJsonOutbound may have read, so only server and
        // server_port remain.
        o.remove("address");
        o.remove("port");
        switch (c.protocol) {
            case "vless":
            case "vmess":
                o.put("uuid", c.credential);
                if (c.protocol.equals("vmess")) putOrRemove(o, "security", c.method);
                break;
            case "tuic": {
                int colon = c.credential.indexOf(':');
                o.put("uuid", colon < 0 ? c.credential : c.credential.substring(0, colon));
                putOrRemove(o, "password", colon < 0 ? "" : c.credential.substring(colon + 1));
                break;
            }
            case "ss":
                o.put("method", c.method);
                o.put("password", c.credential);
                break;
            // Covers trojan and hysteria2, which keep their secret under "password".
            default:
                o.put("password", c.credential);
                break;
        }
        if (c.supportsTransport()) {
            // Plain tcp needs no transport object, so any existing one is removed.
            if (c.network.isEmpty() || c.network.equals("tcp")) {
                o.remove("transport");
            } else {
                JSONObject tr = o.optJSONObject("transport");
                if (tr == null) tr = new JSONObject();
                tr.put("type", c.network);
                putOrRemove(tr, "path", c.path);
                putOrRemove(tr, "service_name", c.serviceName);
                // Both host forms are cleared first so that a changed network leaves no stale key.
                // Host "h" becomes headers {"Host":"h"} for ws, ["h"] for http and "h" for any
                // other network.
                tr.remove("host");
                tr.remove("headers");
                if (!c.host.isEmpty()) {
                    if (c.network.equals("ws")) tr.put("headers", new JSONObject().put("Host", c.host));
                    else if (c.network.equals("http")) tr.put("host", new JSONArray().put(c.host));
                    else tr.put("host", c.host);
                }
                o.put("transport", tr);
            }
        }
        // For vless, vmess and trojan TLS follows the security field. tuic and hysteria2 always
        // get TLS, and ss never does.
        boolean tlsOn = c.supportsTransport() ? !(c.security.isEmpty() || c.security.equals("none"))
                : c.protocol.equals("tuic") || c.protocol.equals("hysteria2");
        if (!tlsOn) {
            o.remove("tls");
            return o.toString();
        }
        JSONObject tls = o.optJSONObject("tls");
        if (tls == null) tls = new JSONObject();
        tls.put("enabled", true);
        putOrRemove(tls, "server_name", c.sni);
        if (c.alpn.isEmpty()) {
            tls.remove("alpn");
        } else {
            JSONArray alpn = new JSONArray();
            // "h2, ,http/1.1" becomes ["h2","http/1.1"]; blank parts are dropped.
            for (String part : c.alpn.split(",")) if (!part.trim().isEmpty()) alpn.put(part.trim());
            tls.put("alpn", alpn);
        }
        if (c.supportsTransport()) {
            // The utls block is written only for vless, vmess and trojan.
            if (c.fingerprint.isEmpty()) tls.remove("utls");
            else tls.put("utls", new JSONObject().put("enabled", true).put("fingerprint", c.fingerprint));
            if (c.security.equals("reality")) {
                // The reality object is replaced as a whole, so any other keys it held in the
                // source are not kept.
                tls.put("reality", new JSONObject().put("enabled", true).put("public_key", c.publicKey).put("short_id", c.shortId));
            } else {
                tls.remove("reality");
            }
        }
        o.put("tls", tls);
        return o.toString();
    }

    private static String firstNonBlank(String... values) {
        // Null values are skipped, the winner is returned trimmed, and all-blank input gives "".
        for (String v : values) if (v != null && !v.trim().isEmpty()) return v.trim();
        return "";
    }

    private static String afterScheme(String s) {
        int i = s.indexOf("://");
        // Text without "://" is returned whole.
        return i < 0 ? s : s.substring(i + 3);
    }

    private static String before(String s, String delimiter) {
        int i = s.indexOf(delimiter);
        return i < 0 ? s : s.substring(0, i);
    }

    private static String fragment(String s) {
        int i = s.indexOf('#');
        return i < 0 ? "" : ConfigParser.decodeUrlComponent(s.substring(i + 1));
    }

    // "host:port", "[v6]:port", with an optional trailing "/..." dropped.
    private static void setHostPort(ProxyConfig c, String hostPort) {
        String hp = before(hostPort, "/");
        // "[::1]:443" gives address "::1" and port "443", and "[::1]" gives an empty port.
        if (hp.startsWith("[") && hp.contains("]")) {
            c.address = hp.substring(1, hp.indexOf(']'));
            String tail = hp.substring(hp.indexOf(']') + 1);
            c.port = tail.startsWith(":") ? tail.substring(1) : "";
        } else {
            int colon = hp.lastIndexOf(':');
            // The last colon separates the port, and text without a colon is all address with an
            // empty port.
            c.address = colon < 0 ? hp : hp.substring(0, colon);
            c.port = colon < 0 ? "" : hp.substring(colon + 1);
        }
    }

    private static String hostPort(ProxyConfig c) {
        // An empty address, or a port that is non-numeric or outside 1..65535, throws
        // IllegalArgumentException. Both "0" and "abc" end up as 0 and are rejected.
        if (c.address.isEmpty()) throw new IllegalArgumentException("\u0622\u062f\u0631\u0633 \u0633\u0631\u0648\u0631 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
        int port;
        try {
            port = Integer.parseInt(c.port);
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (port < 1 || port > 65535) throw new IllegalArgumentException("\u067e\u0648\u0631\u062a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
        // An address containing ':' is taken as IPv6 and bracketed. The port is rewritten from the
        // parsed int, so "0443" becomes "443".
        return (c.address.contains(":") ? "[" + c.address + "]" : c.address) + ":" + port;
    }

    // The query parameters of a link, in their order, decoded.
    private static Map<String, String> queryOf(String link) {
        Map<String, String> q = new LinkedHashMap<>();
        String noFragment = before(link, "#");
        int i = noFragment.indexOf('?');
        if (i < 0) return q;
        // Pairs without '=' get "". Values are decoded but keys are not, and a repeated key keeps
        // its last value.
        for (String pair : noFragment.substring(i + 1).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(key, eq < 0 ? "" : ConfigParser.decodeUrlComponent(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String query(Map<String, String> q) {
        if (q.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("?");
        for (Map.Entry<String, String> e : q.entrySet()) {
            // Only separators after the first pair get '&', since the builder already holds "?".
            if (sb.length() > 1) sb.append('&');
            // Keys are written as they were read, and only the values are encoded again.
            sb.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String get(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static void put(Map<String, String> q, String key, String value) {
        if (value.isEmpty()) q.remove(key);
        else q.put(key, value);
    }

    private static void putOrRemove(JSONObject o, String key, String value) throws JSONException {
        if (value.isEmpty()) o.remove(key);
        else o.put(key, value);
    }

    private static String encode(String s) {
        try {
            // URLEncoder does form encoding, which turns spaces into '+'. Those become %20, while
            // a literal '+' was already %2B, so "a b+c" gives "a%20b%2Bc".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Throwable t) {
            // If encoding fails, the text is returned as it was.
            return s;
        }
    }
}
