package app.ui;

import android.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class ConfigParser {
    /**
     * Only isProxyLink reads this list. A match makes text count as a proxy link even when
     * parseProxyLink later rejects it. vless, trojan and tuic have no branch of their own and
     * reach parseUriNode.
     */
    public static final List SUPPORTED_PREFIXES = Y1.g_2.d(new String[]{"vless://", "vmess://", "trojan://", "ss://", "hysteria2://", "hy2://", "tuic://", "wg://", "wireguard://"});

    // Accepts URL-safe base64 with or without padding.
    public static String decodeBase64Url(String str) {
        try {
            String trimmed = s2.d_2.I(str).toString();
            String padded = s2.d_2.I(s2.l_2.g(s2.l_2.g(trimmed, '-', '+'), '_', '/')).toString();
            // Pads to a multiple of four, e.g. 22 characters get two '=' to reach 24. Input that
            // is already a multiple of four is left as is.
            while (padded.length() % 4 != 0) {
                padded = padded + "=";
            }
            byte[] decodedBytes = Base64.decode(padded, 0);
            Charset charset = s2.a_2.a;
            return new String(decodedBytes, charset);
        } catch (Throwable unused) {
            return null;
        }
    }

    public static String decodeUrlComponent(String str) {
        String decoded;
        String trimmed = s2.d_2.I(str).toString();
        // Empty input returns "" without attempting to decode.
        if (trimmed.length() == 0) {
            return "";
        }
        try {
            decoded = URLDecoder.decode(trimmed, "UTF-8");
        } catch (Throwable unused) {
            decoded = trimmed;
        }
        // A literal '+' must not turn into a space (base64 keys contain '+').
        return (s2.d_2.k(decoded, ' ') && s2.d_2.k(trimmed, '+')) ? trimmed : decoded;
    }

    /**
     * Detects the format in a fixed order: JSON object, WireGuard .conf text, then link schemes.
     * Every failure is rethrown unchanged through sneakyThrow, so checked exceptions such as
     * URISyntaxException reach callers undeclared.
     */
    public static ParsedConfig parseProxyLink(String raw) {
        try {
            ParsedConfig parsedConfig;
            String trimmed = s2.d_2.I(raw).toString();
            if (s2.l_2.i(s2.d_2.J(trimmed).toString(), "{", false)) {
                JSONObject json = new JSONObject(trimmed);
                String protocol = json.optString("protocol");
                // Each field falls back to an alternative key: protocol to "type", server to
                // "address".
                if (s2.l_2.e(protocol)) {
                    protocol = json.optString("type");
                }
                Locale locale = Locale.ROOT;
                String type = protocol.toLowerCase(locale);
                String server = json.optString("server");
                if (s2.l_2.e(server)) {
                    server = json.optString("address");
                }
                Integer port;
                // A positive numeric "server_port" wins. Otherwise "port" is read as text, and the
                // port is null when neither yields a value.
                if (json.optInt("server_port", 0) > 0) {
                    port = json.optInt("server_port");
                } else if (s2.k_2.b(json.optString("port")) != null) {
                    port = s2.k_2.b(json.optString("port"));
                } else {
                    port = null;
                }
                String name = json.optString("name");
                if (s2.l_2.e(name)) {
                    name = json.optString("tag");
                    if (s2.l_2.e(name)) {
                        name = json.optString("remark");
                        if (s2.l_2.e(name)) {
                            // Last fallback for the name. If neither protocol nor type is present,
                            // type is "" and so is the name.
                            name = type.toUpperCase(locale);
                        }
                    }
                }
                parsedConfig = new ParsedConfig(name, type, s2.l_2.e(server) ? null : server, port);
            } else {
                // Checked after the JSON test, so text that takes the JSON branch is never treated
                // as a .conf file.
                if (isWireGuardConfig(trimmed)) {
                    String configJson = wireGuardConfigToJson(trimmed);
                    if (configJson == null) {
                        throw new IllegalArgumentException("\u0641\u0627\u06cc\u0644 \u0648\u0627\u06cc\u0631\u06af\u0627\u0631\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                    }
                    JSONObject json = new JSONObject(configJson);
                    String name = json.optString("wgName");
                    if (s2.l_2.e(name)) {
                        // Unlike vmess and ss, WireGuard entries always get a name.
                        name = "WireGuard";
                    }
                    String server = json.optString("server");
                    String host = s2.l_2.e(server) ? null : server;
                    Integer port = s2.k_2.b(json.optString("port"));
                    parsedConfig = new ParsedConfig(name, "wireguard", host, port);
                } else {
                    if (s2.l_2.i(trimmed, "vmess://", true)) {
                        // Everything after "://" must be a base64 JSON object whose "add", "port"
                        // and "ps" keys carry server, port and name.
                        String decoded = decodeBase64Url(s2.d_2.B(trimmed, "://", trimmed));
                        if (decoded == null) {
                            throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                        }
                        JSONObject json = new JSONObject(decoded);
                        Integer port = s2.k_2.b(json.optString("port"));
                        String remark = json.optString("ps");
                        // An empty "ps" leaves the name null rather than defaulting it.
                        String name = s2.l_2.e(remark) ? null : remark;
                        String address = json.optString("add");
                        return new ParsedConfig(name, "vmess", s2.l_2.e(address) ? null : address, port);
                    }
                    if (s2.l_2.i(trimmed, "ss://", true)) {
                        String name;
                        try {
                            name = URLDecoder.decode(s2.d_2.B(trimmed, "#", ""), "UTF-8");
                        } catch (Throwable unused) {
                            name = s2.d_2.B(trimmed, "#", "");
                        }
                        String body = s2.d_2.F(s2.d_2.F(s2.d_2.B(trimmed, "://", trimmed), "#"), "?");
                        // Legacy form: the whole "method:password@host:port" part is base64.
                        if (!s2.d_2.j(body, "@", false)) {
                            body = decodeBase64Url(body);
                            if (body == null) {
                                throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                            }
                        }
                        String hostPort = s2.d_2.C(body, "@", body);
                        String host = s2.d_2.y(s2.d_2.G(hostPort, ":"));
                        Integer port = s2.k_2.b(s2.d_2.F(s2.d_2.C(hostPort, ":", hostPort), "/"));
                        return new ParsedConfig(s2.l_2.e(name) ? null : name, "ss", s2.l_2.e(host) ? null : host, port);
                    }
                    if (s2.l_2.i(trimmed, "hysteria2://", true) || s2.l_2.i(trimmed, "hy2://", true)) {
                        return parseUriNode("hysteria2", "hysteria2://".concat(s2.d_2.B(trimmed, "://", trimmed)));
                    }
                    if (s2.l_2.i(trimmed, "wg://", true) || s2.l_2.i(trimmed, "wireguard://", true)) {
                        String linkJson = parseWgLinkToJson(trimmed);
                        if (linkJson == null) {
                            throw new IllegalArgumentException("\u0644\u06cc\u0646\u06a9 \u0648\u0627\u06cc\u0631\u06af\u0627\u0631\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                        }
                        JSONObject json = new JSONObject(linkJson);
                        String name = json.optString("wgName");
                        if (s2.l_2.e(name)) {
                            name = "WireGuard";
                        }
                        String server = json.optString("server");
                        String host = s2.l_2.e(server) ? null : server;
                        Integer port = s2.k_2.b(json.optString("port"));
                        return new ParsedConfig(name, "wireguard", host, port);
                    }
                    String scheme = s2.d_2.F(trimmed, "://").toLowerCase(Locale.ROOT);
                    parsedConfig = parseUriNode(scheme, trimmed);
                }
            }
            return parsedConfig;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A URISyntaxException from a malformed link propagates to the caller.
     */
    public static ParsedConfig parseUriNode(String type, String link) throws URISyntaxException {
        String name;
        URI uri = new URI(s2.d_2.F(link, "#"));
        String host = uri.getHost();
        String server = host != null ? s2.d_2.y(host) : null;
        // URI.getPort returns -1 when the link has no port, which becomes null here.
        Integer port = uri.getPort() > 0 ? Integer.valueOf(uri.getPort()) : null;
        try {
            // URLDecoder turns '+' into a space in names. A malformed escape keeps the raw text.
            name = URLDecoder.decode(s2.d_2.B(link, "#", ""), "UTF-8");
        } catch (Throwable unused) {
            name = s2.d_2.B(link, "#", "");
        }
        // An empty name becomes null so callers can tell it was not given.
        if (s2.l_2.e(name)) {
            name = null;
        }
        return new ParsedConfig(name, type, server, port);
    }

    public static boolean isWireGuardConfig(String str) {
        // Flag 8 is MULTILINE, so "[Interface]" may start any line, but it must match case
        // exactly. Flag 66 is CASE_INSENSITIVE with UNICODE_CASE, so "[peer]" also counts. Both
        // sections must be present.
        if (str != null && Pattern.compile("^\\s*\\[Interface]", 8).matcher(str).find() && Pattern.compile("\\[Peer]", 66).matcher(str).find()) {
            return true;
        }
        return false;
    }

    public static boolean isProxyLink(String t) {
        String trimmed = s2.d_2.I(t).toString();
        if (trimmed.length() == 0) {
            return false;
        }
        // Tested before the "{" check, and empty text is never a proxy link.
        if (isWireGuardConfig(trimmed)) {
            return true;
        }
        if (s2.l_2.i(trimmed, "{", false)) {
            return true;
        }
        List list = SUPPORTED_PREFIXES;
        if ((list instanceof Collection) && list.isEmpty()) {
            return false;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (s2.l_2.i(trimmed, (String) iterator.next(), true)) {
                return true;
            }
        }
        return false;
    }

    // Converts a WireGuard .conf text into the app's JSON form.
    public static String wireGuardConfigToJson(String text) {
        try {
            // Address entries accumulate across every Address line, while the other fields keep
            // only the last value seen.
            ArrayList addresses = new ArrayList();
            Iterator lines = r2.e_2.c(s2.d_2.u(text)).iterator();
            String privateKey = "";
            String publicKey = "";
            String endpoint = "";
            String name = "";
            // Key lines before any section header have an empty section and are ignored.
            String section = "";
            String presharedKey = "";
            String mtu = "";
            String reserved = "";
            String dns = "";
            while (lines.hasNext()) {
                String line = s2.d_2.I((String) lines.next()).toString();
                if (line.length() != 0) {
                    if (s2.l_2.i(line, "#", false)) {
                        // The first meaningful comment serves as the config name.
                        String comment = s2.d_2.I(s2.d_2.x(line, "#")).toString();
                        // Comments of two characters or fewer are skipped, so a later, longer
                        // comment can still supply the name.
                        if (name.length() == 0 && comment.length() > 2) {
                            name = comment;
                        }
                    } else if (s2.l_2.i(line, "[", false)) {
                        section = s2.d_2.y(line).toLowerCase(Locale.ROOT);
                    } else {
                        int separator = s2.d_2.q(line, '=', false, 6);
                        // Only a separator after the first character counts. Lines without a
                        // usable '=' are ignored.
                        if (separator > 0) {
                            String keyPart = line.substring(0, separator);
                            // Keys are compared lowercased, so "PrivateKey" and "privatekey" match
                            // alike.
                            String key = s2.d_2.I(keyPart).toString().toLowerCase(Locale.ROOT);
                            String valuePart = line.substring(separator + 1);
                            String value = s2.d_2.I(valuePart).toString();
                            if (section.equals("interface")) {
                                switch (key) {
                                    case "privatekey":
                                        privateKey = value;
                                        continue;
                                    case "address":
                                        Iterator parts = s2.d_2.z(value, new String[]{","}, 0, 6).iterator();
                                        while (parts.hasNext()) {
                                            String part = (String) parts.next();
                                            if (!s2.l_2.e(part)) {
                                                addresses.add(s2.d_2.I(part).toString());
                                            }
                                        }
                                        continue;
                                    case "dns":
                                        dns = value;
                                        continue;
                                    case "mtu":
                                        mtu = value;
                                        continue;
                                    default:
                                        continue;
                                }
                            } else if (section.equals("peer")) {
                                switch (key) {
                                    case "presharedkey":
                                        presharedKey = value;
                                        break;
                                    case "reserved":
                                        reserved = value;
                                        break;
                                    case "publickey":
                                        publicKey = value;
                                        break;
                                    case "endpoint":
                                        endpoint = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // These three are mandatory, and without any of them the text is rejected with null.
            if (privateKey.length() == 0 || publicKey.length() == 0 || endpoint.length() == 0) {
                return null;
            }
            String server = s2.d_2.y(s2.d_2.G(endpoint, ":"));
            Integer endpointPort = s2.k_2.b(s2.d_2.C(endpoint, ":", endpoint));
            // Fallback port when the endpoint yields none.
            int port = endpointPort != null ? endpointPort.intValue() : 51820;
            JSONObject json = new JSONObject().put("protocol", "wireguard").put("wgName", name).put("privateKey", privateKey).put("publicKey", publicKey).put("server", server).put("port", port).put("addresses_csv", Y1.f.g(addresses, ",", null, null, null, 62));
            if (presharedKey.length() > 0) {
                json.put("presharedKey", presharedKey);
            }
            if (mtu.length() > 0) {
                Integer mtuValue = s2.k_2.b(mtu);
                // An mtu that does not yield a number is replaced by 1408 instead of being
                // dropped.
                json.put("mtu", mtuValue != null ? mtuValue.intValue() : 1408);
            }
            if (reserved.length() > 0) {
                json.put("reserved", reserved);
            }
            if (dns.length() > 0) {
                List dnsServers = s2.d_2.z(dns, new String[]{","}, 0, 6);
                if (dnsServers.isEmpty()) {
                    // Any exception in this method, this one included, ends in null.
                    throw new NoSuchElementException("List is empty.");
                }
                // Only the first entry of the list is stored.
                json.put("dns", s2.d_2.I((String) dnsServers.get(0)).toString());
            }
            return json.toString();
        } catch (Throwable unused) {
            return null;
        }
    }

    // Converts a wg:// (or wireguard://) link of the form privateKey@host:port?params#name into the app's JSON form.
    public static String parseWgLinkToJson(String str) {
        try {
            String link = s2.d_2.I(str).toString();
            if (s2.l_2.i(link, "wireguard://", true)) {
                link = "wg://".concat(s2.d_2.B(link, "://", link));
            }
            if (!s2.l_2.i(link, "wg://", true)) {
                return null;
            }
            String afterScheme = link.substring(5);
            String body = s2.d_2.F(afterScheme, "#");
            String name;
            try {
                name = URLDecoder.decode(s2.d_2.B(link, "#", ""), "UTF-8");
            } catch (Throwable unused) {
                name = s2.d_2.B(link, "#", "");
            }
            if (s2.l_2.e(name)) {
                name = "WireGuard";
            }
            // A missing '@', or one at the very start, means there is no private key, and the link
            // is rejected.
            int at = s2.d_2.t(body, "@", 6);
            if (at <= 0) {
                return null;
            }
            String privateKeyPart = body.substring(0, at);
            // Decoded with decodeUrlComponent so that a literal '+' in a base64 key survives.
            String privateKey = decodeUrlComponent(privateKeyPart);
            String afterAt = body.substring(at + 1);
            String hostPort = s2.d_2.F(afterAt, "?");
            // An empty host part rejects the link.
            if (hostPort.length() == 0) {
                return null;
            }
            String server = s2.d_2.y(s2.d_2.G(hostPort, ":"));
            Integer linkPort = s2.k_2.b(s2.d_2.C(hostPort, ":", hostPort));
            int port = linkPort != null ? linkPort.intValue() : 51820;
            ArrayList addresses = new ArrayList();
            String query = s2.d_2.B(body, "?", "");
            String publicKey = "";
            String presharedKey = "";
            String mtu = "";
            String reserved = "";
            String dns = "";
            if (query.length() > 0) {
                Iterator params = s2.d_2.z(query, new String[]{"&"}, 0, 6).iterator();
                while (params.hasNext()) {
                    String param = (String) params.next();
                    // Parameters without '=' are skipped. Several aliases map to each field, and
                    // repeated keys overwrite earlier values, except addresses, which accumulate.
                    if (s2.d_2.j(param, "=", false)) {
                        String key = s2.d_2.I(s2.d_2.F(param, "=")).toString().toLowerCase(Locale.ROOT);
                        String value = decodeUrlComponent(s2.d_2.B(param, "=", param));
                        switch (key) {
                            case "presharedkey":
                            case "psk":
                                presharedKey = value;
                                break;
                            case "address":
                            case "ip":
                            case "local":
                            case "addresses":
                                Iterator parts = s2.d_2.z(value, new String[]{","}, 0, 6).iterator();
                                while (parts.hasNext()) {
                                    String part = (String) parts.next();
                                    if (!s2.l_2.e(part)) {
                                        addresses.add(s2.d_2.I(part).toString());
                                    }
                                }
                                break;
                            case "peerpub":
                            case "peer":
                            case "peerpublickey":
                            case "publickey":
                                publicKey = value;
                                break;
                            case "reserved":
                                reserved = value;
                                break;
                            case "dns":
                                dns = value;
                                break;
                            case "mtu":
                                mtu = value;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // The port is optional here, unlike the private key, public key and server.
            if (privateKey.length() == 0 || publicKey.length() == 0 || server.length() == 0) {
                return null;
            }
            JSONObject json = new JSONObject().put("protocol", "wireguard").put("wgName", name).put("privateKey", privateKey).put("publicKey", publicKey).put("server", server).put("port", port).put("addresses_csv", Y1.f.g(addresses, ",", null, null, null, 62));
            if (presharedKey.length() > 0) {
                json.put("presharedKey", presharedKey);
            }
            // Unlike the .conf path, an mtu that yields no number is omitted rather than
            // defaulted.
            if (s2.k_2.b(mtu) != null) {
                json.put("mtu", Integer.parseInt(mtu));
            }
            if (reserved.length() > 0) {
                json.put("reserved", reserved);
            }
            if (dns.length() > 0) {
                List dnsServers = s2.d_2.z(dns, new String[]{","}, 0, 6);
                if (dnsServers.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                json.put("dns", s2.d_2.I((String) dnsServers.get(0)).toString());
            }
            return json.toString();
        } catch (Throwable unused) {
            return null;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
