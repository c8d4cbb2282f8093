// Stand-in for the internet and the admin ("gate") server: the hosts the app names resolve to
// 127.0.0.1 (stubs/net/hosts), and this server answers them by host and path, over HTTPS on :443
// (certificate made by keytool in build/resources.sh) and HTTP on :80. The admin endpoints keep
// real state that a run or a test sets.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InternetStandIn {
    /** false: every request is refused, as with no internet. */
    public static volatile boolean online = true;
    public static volatile String gate = "open";
    public static volatile String reason = null;
    public static volatile int minVer = 0;
    /** [{id,name,proto,raw,label}] */
    public static volatile JSONArray freeServers = new JSONArray();
    /** [{id,title,body}] */
    public static volatile JSONArray notices = new JSONArray();
    public static volatile String subscription = "";
    /** The exit IP's country and code (no geo database here); null leaves the field out. The IP is
     * the address the request comes from. */
    public static volatile String exitCountry = "Netherlands", exitCode = "NL";
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> trafficReports = new CopyOnWriteArrayList<>();

    private InternetStandIn() {}

    /**
     * Starts the servers once per JVM, the initial state from system properties (standin.gate, ...).
     * Robolectric loads this class once for each sandbox: the servers are kept in the system
     * properties, and the caller's copy of the class takes over the requests, with its state.
     */
    public static synchronized void start() throws Exception {
        HttpServer[] servers = (HttpServer[]) System.getProperties().get("standin.servers");
        if (servers == null) {
            gate = System.getProperty("standin.gate", gate);
            reason = System.getProperty("standin.reason", reason);
            minVer = Integer.getInteger("standin.minVer", minVer);
            online = !"false".equals(System.getProperty("standin.online"));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "standin".toCharArray();
            try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers = new HttpServer[]{https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50)};
            for (HttpServer s : servers) {
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            System.getProperties().put("standin.servers", servers);
        }
        for (HttpServer s : servers) {
            try {
                s.removeContext("/");
            } catch (IllegalArgumentException none) {
                // the first start
            }
            s.createContext("/", InternetStandIn::handle);
        }
    }

    /** Back to an open gate, no servers, no notices, nothing received. */
    public static void reset() {
        online = true;
        gate = "open";
        reason = null;
        minVer = 0;
        freeServers = new JSONArray();
        notices = new JSONArray();
        subscription = "";
        exitCountry = "Netherlands";
        exitCode = "NL";
        reports.clear();
        trafficReports.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!online) {
                ex.close();
                return;
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (host + path) {
                case "cp.cloudflare.com/generate_204":
                case "www.gstatic.com/generate_204":
                    send(ex, 204, null, null);
                    return;
                case "www.msftconnecttest.com/connecttest.txt":
                    send(ex, 200, "text/plain", "Microsoft Connect Test");
                    return;
                case "www.wikipedia.org/":
                    send(ex, 200, "text/html", "<html><body>Wikipedia</body></html>");
                    return;
                case "example.com/sub":
                    send(ex, 200, "text/plain", subscription);
                    return;
                case "admin.example/v1/report":
                    reports.add(new JSONObject(body));
                    send(ex, 200, "application/json", gateInfo().put("ok", true).toString());
                    return;
                case "admin.example/v1/gate":
                    send(ex, 200, "application/json", gateInfo().put("ok", true).toString());
                    return;
                case "admin.example/v1/free":
                    send(ex, 200, "application/json", new JSONObject().put("ok", true).put("servers", freeServers).toString());
                    return;
                case "admin.example/v1/notices":
                    send(ex, 200, "application/json", new JSONObject().put("ok", true).put("notices", notices).toString());
                    return;
                case "admin.example/v1/traffic":
                    trafficReports.add(new JSONObject(body));
                    send(ex, 200, "application/json", "{\"ok\":true}");
                    return;
                case "admin.example/v1/ip":
                    send(ex, 200, "application/json", new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()).put("country", exitCountry).put("code", exitCode).toString());
                    return;
                default:
                    send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject gateInfo() throws Exception {
        JSONObject o = new JSONObject().put("gate", gate).put("min_ver", minVer);
        return reason == null ? o : o.put("reason", reason);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }
}
