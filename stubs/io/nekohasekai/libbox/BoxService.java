// Stand-in for libbox's BoxService (the VPN core). start() opens the tunnel through
// PlatformInterface.openTun with the options of the config's tun inbound, serves the config's
// local http/mixed inbounds (plain HTTP requests and CONNECT, sent out directly with sockets) and
// the clash API's /traffic stream (one line a second with the bytes it carried); close() stops
// them. It is a plain stand-in, not a proxy engine: it reads no packets from the tunnel, and of the
// route's outbound it only checks that its server takes a TCP connection before each request.
package io.nekohasekai.libbox;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BoxService {
    private final JSONObject config;
    private final PlatformInterface platform;
    private final List<Closeable> open = new ArrayList<>();
    private final AtomicLong up = new AtomicLong();
    private final AtomicLong down = new AtomicLong();
    private volatile boolean closed;
    private InterfaceUpdateListener monitor;

    BoxService(JSONObject config, PlatformInterface platform) {
        this.config = config;
        this.platform = platform;
    }

    public void start() throws Exception {
        try {
            JSONArray inbounds = config.optJSONArray("inbounds");
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject in = inbounds.getJSONObject(i);
                String type = in.optString("type");
                String name = "inbound/" + type + "[" + in.optString("tag", type) + "]";
                if (type.equals("tun")) {
                    int fd = platform.openTun(new Tun(in));
                    log("INFO " + name + ": started at fd " + fd);
                } else if (type.equals("mixed") || type.equals("http")) {
                    serve(listen(in.optString("listen", "127.0.0.1"), in.getInt("listen_port"), name), false, name);
                }
            }
            JSONObject experimental = config.optJSONObject("experimental");
            JSONObject clash = experimental == null ? null : experimental.optJSONObject("clash_api");
            String controller = clash == null ? "" : clash.optString("external_controller");
            // This stub answers only /traffic and never checks the API's secret; libbox's clash
            // API has further endpoints and turns away requests without the secret when one is
            // set.
            if (!controller.isEmpty()) {
                int c = controller.lastIndexOf(':');
                String host = controller.substring(0, c).replace("[", "").replace("]", "");
                serve(listen(host, Integer.parseInt(controller.substring(c + 1)), "clash-api"), true, "clash-api");
            }
            JSONObject route = config.optJSONObject("route");
            if (route != null && route.optBoolean("auto_detect_interface")) {
                // This stub only logs the reported interface; libbox binds its outbound
                // connections to it, but the sockets this stub opens stay unbound.
                monitor = (iface, index, expensive, constrained) ->
                        log("INFO default interface " + iface + " #" + index);
                platform.startDefaultInterfaceMonitor(monitor);
            }
            log("INFO sing-box started");
        } catch (Throwable e) {
            log("ERROR start service: " + e.getMessage());
            close();
            throw e;
        }
    }

    public void close() throws Exception {
        if (closed) return;
        closed = true;
        if (monitor != null) {
            try { platform.closeDefaultInterfaceMonitor(monitor); } catch (Exception ignored) {}
        }
        List<Closeable> all;
        synchronized (open) {
            all = new ArrayList<>(open);
            open.clear();
        }
        for (Closeable c : all) {
            try { c.close(); } catch (IOException ignored) {}
        }
        log("INFO sing-box closed");
    }

    private void log(String line) {
        try { platform.writeLog(line); } catch (Exception ignored) {}
    }

    private void track(Closeable c) throws IOException {
        synchronized (open) {
            if (!closed) { open.add(c); return; }
        }
        c.close();
        throw new IOException("service closed");
    }

    private void untrack(Closeable c) {
        synchronized (open) { open.remove(c); }
        try { c.close(); } catch (IOException ignored) {}
    }

    private ServerSocket listen(String host, int port, String name) throws Exception {
        ServerSocket ss = new ServerSocket();
        track(ss);
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(host), port), 50);
        log("INFO " + name + ": tcp server started at " + host + ":" + port);
        return ss;
    }

    // One thread accepts; each connection gets its own thread.
    private void serve(ServerSocket ss, boolean api, String name) {
        Thread t = new Thread(() -> {
            while (!closed) {
                Socket s;
                try {
                    s = ss.accept();
                    track(s);
                } catch (IOException e) {
                    break;
                }
                Thread c = new Thread(() -> {
                    try {
                        if (api) traffic(s); else proxy(s, name);
                    } catch (Exception ignored) {
                        // the peer went away; dial failures are logged where they happen
                    } finally {
                        untrack(s);
                    }
                }, name);
                c.setDaemon(true);
                c.start();
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    // Reads a request head up to the blank line; null when the peer closes first.
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        int last4 = 0;
        while ((ch = in.read()) >= 0) {
            b.write(ch);
            last4 = (last4 << 8) | ch;
            if (last4 == 0x0d0a0d0a) return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
            if (b.size() > 65536) throw new IOException("request head too long");
        }
        return null;
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private void proxy(Socket client, String name) throws Exception {
        InputStream in = new BufferedInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        String head = readHead(in);
        if (head == null) return;
        String[] lines = head.split("\r\n");
        String[] req = lines[0].split(" ");
        if (req.length < 3) {
            write(out, "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            return;
        }
        if (!dialOutbound(name)) return;
        Socket remote;
        if (req[0].equalsIgnoreCase("CONNECT")) {
            int c = req[1].lastIndexOf(':');
            // The JVM resolves host names at connect time here, not through the config's dns
            // servers as libbox does.
            remote = dial(req[1].substring(0, c).replace("[", "").replace("]", ""), Integer.parseInt(req[1].substring(c + 1)), name, out);
            if (remote == null) return;
            write(out, "HTTP/1.1 200 Connection established\r\n\r\n");
        } else {
            URI uri = new URI(req[1]);
            if (uri.getHost() == null) {
                write(out, "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            remote = dial(uri.getHost().replace("[", "").replace("]", ""), uri.getPort() < 0 ? 80 : uri.getPort(), name, out);
            if (remote == null) return;
            // The request goes on with the path only, without proxy headers, and asks the server
            // to close after its answer, so one connection carries one request.
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
            StringBuilder sb = new StringBuilder(req[0]).append(' ').append(path).append(' ').append(req[2]).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String h = lines[i].toLowerCase();
                if (h.startsWith("proxy-") || h.startsWith("connection:") || h.startsWith("keep-alive:")) continue;
                sb.append(lines[i]).append("\r\n");
            }
            sb.append("Connection: close\r\n\r\n");
            byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
            remote.getOutputStream().write(b);
            up.addAndGet(b.length);
        }
        try {
            Thread upload = new Thread(() -> {
                try {
                    copy(in, remote.getOutputStream(), up);
                    remote.shutdownOutput();
                } catch (IOException ignored) {}
            }, name);
            upload.setDaemon(true);
            upload.start();
            copy(remote.getInputStream(), out, down);
        } finally {
            untrack(remote);
        }
    }

    // The route's final outbound (the first without one) is dialed as the core would; when its
    // server takes no TCP connection, the error is logged and the client's connection ends.
    // Outbounds without a server (direct) dial nothing.
    private boolean dialOutbound(String name) {
        JSONArray outbounds = config.optJSONArray("outbounds");
        JSONObject route = config.optJSONObject("route");
        String tag = route == null ? "" : route.optString("final");
        // Route rules are not evaluated: each request probes only the final outbound (or the first
        // one), whatever its destination.
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject o = outbounds.optJSONObject(i);
            if (o == null || !(tag.isEmpty() ? i == 0 : tag.equals(o.optString("tag")))) continue;
            String host = o.optString("server");
            if (host.isEmpty()) return true;
            int port = o.optInt("server_port");
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 10000);
                return true;
            } catch (IOException e) {
                log("ERROR " + name + ": outbound/" + o.optString("type") + "[" + o.optString("tag") + "]: dial tcp " + host + ":" + port + ": " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    // Connects out directly; a failure is logged and answered with 502.
    private Socket dial(String host, int port, String name, OutputStream client) throws IOException {
        Socket s = new Socket();
        track(s);
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
            log("INFO " + name + ": connection to " + host + ":" + port);
            return s;
        } catch (IOException e) {
            untrack(s);
            log("ERROR " + name + ": dial tcp " + host + ":" + port + ": " + e.getMessage());
            write(client, "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out, AtomicLong counter) throws IOException {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
            counter.addAndGet(n);
        }
    }

    // GET /traffic: one JSON line a second, {"up":N,"down":N}, the bytes carried in that second.
    private void traffic(Socket s) throws Exception {
        String head = readHead(new BufferedInputStream(s.getInputStream()));
        if (head == null) return;
        String[] req = head.split("\r\n")[0].split(" ");
        OutputStream out = s.getOutputStream();
        if (req.length < 2 || !(req[1].equals("/traffic") || req[1].startsWith("/traffic?"))) {
            write(out, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            return;
        }
        write(out, "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\n\r\n");
        long lastUp = up.get();
        long lastDown = down.get();
        while (!closed) {
            Thread.sleep(1000);
            long u = up.get();
            long d = down.get();
            write(out, "{\"up\":" + (u - lastUp) + ",\"down\":" + (d - lastDown) + "}\n");
            lastUp = u;
            lastDown = d;
        }
    }

    // The tun inbound's options: "address" (or "inet4_address"/"inet6_address"), "mtu",
    // "auto_route", "route_address" (or "inet4_route_address"/"inet6_route_address").
    private static final class Tun implements TunOptions {
        final int mtu;
        final boolean autoRoute;
        final List<RoutePrefix> address4 = new ArrayList<>();
        final List<RoutePrefix> address6 = new ArrayList<>();
        final List<RoutePrefix> route4 = new ArrayList<>();
        final List<RoutePrefix> route6 = new ArrayList<>();

        Tun(JSONObject in) {
            mtu = in.optInt("mtu", 1500);
            autoRoute = in.optBoolean("auto_route");
            for (String key : new String[] { "address", "inet4_address", "inet6_address" }) add(in.opt(key), address4, address6);
            for (String key : new String[] { "route_address", "inet4_route_address", "inet6_route_address" }) add(in.opt(key), route4, route6);
        }

        static void add(Object v, List<RoutePrefix> v4, List<RoutePrefix> v6) {
            if (v == null) return;
            JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
            for (int i = 0; i < a.length(); i++) {
                String s = a.optString(i);
                int slash = s.indexOf('/');
                String ip = slash < 0 ? s : s.substring(0, slash);
                boolean six = ip.contains(":");
                int prefix = slash < 0 ? (six ? 128 : 32) : Integer.parseInt(s.substring(slash + 1));
                (six ? v6 : v4).add(new RoutePrefix(ip, prefix));
            }
        }

        static RoutePrefixIterator iterator(List<RoutePrefix> list) {
            Iterator<RoutePrefix> it = list.iterator();
            return new RoutePrefixIterator() {
                @Override public boolean hasNext() { return it.hasNext(); }
                @Override public RoutePrefix next() { return it.next(); }
            };
        }

        @Override public int getMTU() { return mtu; }
        @Override public RoutePrefixIterator getInet4Address() { return iterator(address4); }
        @Override public RoutePrefixIterator getInet6Address() { return iterator(address6); }
        @Override public boolean getAutoRoute() { return autoRoute; }
        @Override public RoutePrefixIterator getInet4RouteRange() { return iterator(route4); }
        @Override public RoutePrefixIterator getInet6RouteRange() { return iterator(route6); }

        // The DNS server is the address next to the tunnel's own IPv4 address; empty without one.
        @Override public StringBox getDNSServerAddress() throws Exception {
            if (address4.isEmpty()) return new StringBox("");
            byte[] b = InetAddress.getByName(address4.get(0).address()).getAddress();
            b[3]++;
            return new StringBox(InetAddress.getByAddress(b).getHostAddress());
        }
    }
}
