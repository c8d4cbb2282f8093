/*
 * Turns pasted proxy text into a ServerInfo holding a display name, protocol type, host and port.
 * parseProxyLink tries the input's shape in a fixed order: a JSON object first, then WireGuard
 * .conf text, then scheme prefixes such as vmess, ss, hysteria2/hy2 and wg/wireguard, and finally
 * generic URI parsing through parseUriNode. Both WireGuard paths first build an intermediate JSON
 * string (wireGuardConfigToJson or parseWgLinkToJson) and then read the summary fields back out of
 * it. isProxyLink is a lighter test based on shape alone, and SUPPORTED_PREFIXES is the only
 * shared state.
 */
package app.ui;

import android.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public abstract class ConfigParser {
    /**
     * isProxyLink matches these prefixes case-insensitively. Prefixes without their own branch in
     * parseProxyLink, such as vless, trojan and tuic, are handled by the generic parseUriNode
     * fallback.
     */
    public static final List<String> SUPPORTED_PREFIXES = CollectionsKt.listOf(new String[]{"vless://", "vmess://", "trojan://", "ss://", "hysteria2://", "hy2://", "tuic://", "wg://", "wireguard://"});

    // Accepts URL-safe base64 with or without padding.
    public static String decodeBase64Url(String text) {
        try {
            String trimmed = StringsKt.trim((CharSequence) text).toString();
            // Maps the URL-safe alphabet back to standard base64, with '-' becoming '+' and '_'
            // becoming '/', so that android.util.Base64 with DEFAULT flags accepts it.
            String padded = StringsKt.trim((CharSequence) StringsKt.replace(StringsKt.replace(trimmed, '-', '+', false), '_', '/', false)).toString();
            // Pads with '=' up to a multiple of 4, so a 3-character input such as "YWI" becomes
            // "YWI=".
            while (padded.length() % 4 != 0) {
                padded = padded + "=";
            }
            byte[] decodedBytes = Base64.decode(padded, Base64.DEFAULT);
            Charset charset = Charsets.UTF_8;
            // Malformed UTF-8 bytes become replacement characters rather than an exception, so
            // only a base64 failure or a bad input reaches the catch.
            return new String(decodedBytes, charset);
        } catch (Throwable unused) {
            // Any failure returns null instead of throwing. Each caller in parseProxyLink checks
            // for null and throws its own IllegalArgumentException.
            return null;
        }
    }

    public static String decodeUrlComponent(String text) {
        String decoded;
        String trimmed = StringsKt.trim((CharSequence) text).toString();
        // Blank input returns "" without trying to decode. parseWgLinkToJson later rejects an
        // empty private key.
        if (trimmed.length() == 0) {
            return "";
        }
        // Example: "ab+c/d=" decodes to "ab c/d=", which has a space while the input had '+', so
        // the raw "ab+c/d=" is returned. Any %-escapes in such text are therefore left undecoded.
        try {
            decoded = URLDecoder.decode(trimmed, "UTF-8");
        } catch (Throwable unused) {
            // URLDecoder throws on malformed escapes such as a lone "%". The raw trimmed text is
            // used instead.
            decoded = trimmed;
        }
        // A literal '+' must not turn into a space (base64 keys contain '+').
        return (StringsKt.contains(decoded, ' ', false) && StringsKt.contains(trimmed, '+', false)) ? trimmed : decoded;
    }

    public static ServerInfo parseProxyLink(String raw) {
        // Every failure is rethrown unchanged through sneakyThrow, so checked JSONException and
        // URISyntaxException reach the caller without being declared.
        try {
            ServerInfo parsedConfig;
            String trimmed = StringsKt.trim((CharSequence) raw).toString();
            if (StringsKt.startsWith(StringsKt.trimStart((CharSequence) trimmed).toString(), "{", false)) {
                JSONObject json = new JSONObject(trimmed);
                // Reads the type from "protocol", then from "type". If both are absent, optString
                // yields "" and the type is the empty string.
                String protocol = json.optString("protocol");
                if (StringsKt.isBlank(protocol)) {
                    protocol = json.optString("type");
                }
                Locale locale = Locale.ROOT;
                String type = protocol.toLowerCase(locale);
                String server = json.optString("server");
                if (StringsKt.isBlank(server)) {
                    server = json.optString("address");
                }
                Integer port;
                // A positive numeric "server_port" wins. Otherwise "port" is parsed from its
                // string form. Example: {"port":"8443"} gives 8443, while {"port":"x"} with no
                // server_port gives null.
                if (json.optInt("server_port", 0) > 0) {
                    port = json.optInt("server_port");
                } else if (StringsKt.toIntOrNull(json.optString("port")) != null) {
                    port = StringsKt.toIntOrNull(json.optString("port"));
                } else {
                    port = null;
                }
                // Name fallback chain is name, then tag, then remark, then the type in upper case.
                // For type "vless" with no name fields, the name becomes "VLESS".
                String name = json.optString("name");
                if (StringsKt.isBlank(name)) {
                    name = json.optString("tag");
                    if (StringsKt.isBlank(name)) {
                        name = json.optString("remark");
                        if (StringsKt.isBlank(name)) {
                            name = type.toUpperCase(locale);
                        }
                    }
                }
                parsedConfig = new ServerInfo(name, type, StringsKt.isBlank(server) ? null : server, port);
            } else {
                // Checked before any scheme, so multi-line .conf text is never handed to the URI
                // parser.
                if (isWireGuardConfig(trimmed)) {
                    String configJson = wireGuardConfigToJson(trimmed);
                    if (configJson == null) {
                        // wireGuardConfigToJson returns null when PrivateKey, PublicKey or
                        // Endpoint is missing, or when parsing fails.
                        throw new IllegalArgumentException("\u0641\u0627\u06cc\u0644 \u0648\u0627\u06cc\u0631\u06af\u0627\u0631\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                    }
                    JSONObject json = new JSONObject(configJson);
                    String name = json.optString("wgName");
                    if (StringsKt.isBlank(name)) {
                        name = "WireGuard";
                    }
                    String server = json.optString("server");
                    String host = StringsKt.isBlank(server) ? null : server;
                    // The intermediate JSON stores port as an int. optString returns it as text,
                    // which toIntOrNull converts back, so the port is always present here.
                    Integer port = StringsKt.toIntOrNull(json.optString("port"));
                    parsedConfig = new ServerInfo(name, "wireguard", host, port);
                } else {
                    if (StringsKt.startsWith(trimmed, "vmess://", true)) {
                        // The vmess payload after "://" is base64 JSON. "add" gives the host,
                        // "port" the port (string or number) and "ps" the name. Unlike the JSON
                        // branch, the name stays null when "ps" is blank.
                        String decoded = decodeBase64Url(StringsKt.substringAfter(trimmed, "://", trimmed));
                        if (decoded == null) {
                            throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                        }
                        JSONObject json = new JSONObject(decoded);
                        Integer port = StringsKt.toIntOrNull(json.optString("port"));
                        String remark = json.optString("ps");
                        String name = StringsKt.isBlank(remark) ? null : remark;
                        String address = json.optString("add");
                        return new ServerInfo(name, "vmess", StringsKt.isBlank(address) ? null : address, port);
                    }
                    if (StringsKt.startsWith(trimmed, "ss://", true)) {
                        String name;
                        try {
                            // The name comes from the URL-decoded fragment. If decoding fails, the
                            // raw fragment text is used.
                            name = URLDecoder.decode(StringsKt.substringAfter(trimmed, "#", ""), "UTF-8");
                        } catch (Throwable unused) {
                            name = StringsKt.substringAfter(trimmed, "#", "");
                        }
                        String body = substringBefore(substringBefore(StringsKt.substringAfter(trimmed, "://", trimmed), "#"), "?");
                        // Legacy form: the whole "method:password@host:port" part is base64.
                        if (!StringsKt.contains(body, "@", false)) {
                            body = decodeBase64Url(body);
                            if (body == null) {
                                throw new IllegalArgumentException("base64 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                            }
                        }
                        // Splitting at the last '@' keeps an '@' inside the credentials from being
                        // read as the host separator.
                        String hostPort = StringsKt.substringAfterLast(body, "@", body);
                        // Host is everything before the last ':', with IPv6 brackets removed, so
                        // "[::1]:8388" gives "::1".
                        String host = StringsKt.removeSurrounding(substringBeforeLast(hostPort, ":"), "[", "]");
                        Integer port = StringsKt.toIntOrNull(substringBefore(StringsKt.substringAfterLast(hostPort, ":", hostPort), "/"));
                        return new ServerInfo(StringsKt.isBlank(name) ? null : name, "ss", StringsKt.isBlank(host) ? null : host, port);
                    }
                    if (StringsKt.startsWith(trimmed, "hysteria2://", true) || StringsKt.startsWith(trimmed, "hy2://", true)) {
                        return parseUriNode("hysteria2", "hysteria2://".concat(StringsKt.substringAfter(trimmed, "://", trimmed)));
                    }
                    if (StringsKt.startsWith(trimmed, "wg://", true) || StringsKt.startsWith(trimmed, "wireguard://", true)) {
                        String linkJson = parseWgLinkToJson(trimmed);
                        if (linkJson == null) {
                            throw new IllegalArgumentException("\u0644\u06cc\u0646\u06a9 \u0648\u0627\u06cc\u0631\u06af\u0627\u0631\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                        }
                        JSONObject json = new JSONObject(linkJson);
                        String name = json.optString("wgName");
                        if (StringsKt.isBlank(name)) {
                            name = "WireGuard";
                        }
                        String server = json.optString("server");
                        String host = StringsKt.isBlank(server) ? null : server;
                        Integer port = StringsKt.toIntOrNull(json.optString("port"));
                        return new ServerInfo(name, "wireguard", host, port);
                    }
                    // The lowercased scheme becomes the type. With no "://", the whole lowercased
                    // text is used as the type.
                    String scheme = substringBefore(trimmed, "://").toLowerCase(Locale.ROOT);
                    parsedConfig = parseUriNode(scheme, trimmed);
                }
            }
            return parsedConfig;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static ServerInfo parseUriNode(String type, String link) throws URISyntaxException {
        String name;
        // The fragment is cut off before building the URI and decoded separately, so a name
        // containing spaces does not make the URI constructor fail.
        URI uri = new URI(substringBefore(link, "#"));
        String host = uri.getHost();
        // getHost returns IPv6 literals in brackets, so the brackets are stripped. A null host
        // gives a null server.
        String server = host != null ? StringsKt.removeSurrounding(host, "[", "]") : null;
        // getPort returns -1 when no port is given, and that case is stored as null.
        Integer port = uri.getPort() > 0 ? Integer.valueOf(uri.getPort()) : null;
        try {
            name = URLDecoder.decode(StringsKt.substringAfter(link, "#", ""), "UTF-8");
        } catch (Throwable unused) {
            name = StringsKt.substringAfter(link, "#", "");
        }
        if (StringsKt.isBlank(name)) {
            name = null;
        }
        return new ServerInfo(name, type, server, port);
    }

    public static boolean isWireGuardConfig(String text) {
        // With MULTILINE, "[Interface]" may start any line, but it must match case exactly.
        // "[Peer]" is matched case-insensitively, so "[peer]" also counts. Both sections must be
        // present.
        if (text != null && Pattern.compile("^\\s*\\[Interface]", Pattern.MULTILINE).matcher(text).find() && Pattern.compile("\\[Peer]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).find()) {
            return true;
        }
        return false;
    }

    public static boolean isProxyLink(String text) {
        // Blank input is rejected first. Text starting with '{' counts without any JSON
        // validation, and a .conf is accepted before prefixes are checked.
        String trimmed = StringsKt.trim((CharSequence) text).toString();
        if (trimmed.length() == 0) {
            return false;
        }
        if (isWireGuardConfig(trimmed)) {
            return true;
        }
        if (StringsKt.startsWith(trimmed, "{", false)) {
            return true;
        }
        if (SUPPORTED_PREFIXES.isEmpty()) {
            return false;
        }
        Iterator<String> iterator = SUPPORTED_PREFIXES.iterator();
        while (iterator.hasNext()) {
            if (StringsKt.startsWith(trimmed, iterator.next(), true)) {
                return true;
            }
        }
        return false;
    }

    // Converts a WireGuard .conf text into the app's JSON form.
    public static String wireGuardConfigToJson(String text) {
        try {
            // Reads the text line by line. section holds the most recent "[...]" header in lower
            // case, and each key=value line is routed by it. Keys under an unknown section are
            // ignored.
            ArrayList<String> addresses = new ArrayList<>();
            Iterator<String> lines = SequencesKt.toList(StringsKt.lineSequence(text)).iterator();
            // An empty string means "not seen". Repeated keys overwrite earlier values, so the
            // last one wins, except Address lines, whose entries accumulate.
            String privateKey = "";
            String publicKey = "";
            String endpoint = "";
            String name = "";
            String section = "";
            String presharedKey = "";
            String mtu = "";
            String reserved = "";
            String dns = "";
            while (lines.hasNext()) {
                String line = StringsKt.trim((CharSequence) lines.next()).toString();
                if (line.length() != 0) {
                    if (StringsKt.startsWith(line, "#", false)) {
                        // The first meaningful comment serves as the config name.
                        String comment = StringsKt.trim((CharSequence) StringsKt.removePrefix(line, "#")).toString();
                        // Only a comment longer than 2 characters can become the name, and the
                        // first such comment wins. "# ab" is skipped, while "# home" sets the name
                        // to "home".
                        if (name.length() == 0 && comment.length() > 2) {
                            name = comment;
                        }
                    } else if (StringsKt.startsWith(line, "[", false)) {
                        // Headers are lowercased, so "[Peer]" and "[peer]" select the same
                        // section.
                        section = StringsKt.removeSurrounding(line, "[", "]").toLowerCase(Locale.ROOT);
                    } else {
                        int separator = StringsKt.indexOf(line, '=', 0, false);
                        // Lines with no '=' or starting with '=' are skipped. The split happens at
                        // the first '=', so "PrivateKey = abc=" yields key "privatekey" and value
                        // "abc=", keeping the base64 padding.
                        if (separator > 0) {
                            String keyPart = line.substring(0, separator);
                            String key = StringsKt.trim((CharSequence) keyPart).toString().toLowerCase(Locale.ROOT);
                            String valuePart = line.substring(separator + 1);
                            String value = StringsKt.trim((CharSequence) valuePart).toString();
                            if (section.equals("interface")) {
                                switch (key) {
                                    case "privatekey":
                                        privateKey = value;
                                        continue;
                                    case "address":
                                        Iterator<String> parts = StringsKt.split(value, new String[]{","}, false, 0).iterator();
                                        while (parts.hasNext()) {
                                            String part = parts.next();
                                            if (!StringsKt.isBlank(part)) {
                                                addresses.add(StringsKt.trim((CharSequence) part).toString());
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
                                // With several [Peer] sections, values from later peers replace
                                // earlier ones.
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
            // PrivateKey, PublicKey and Endpoint are all required. Without any one of them the
            // result is null.
            if (privateKey.length() == 0 || publicKey.length() == 0 || endpoint.length() == 0) {
                return null;
            }
            // Splits at the last ':'. "[2001:db8::1]:51820" gives server "2001:db8::1" and port
            // 51820. "example.com" has no colon, so server is the whole text and the port defaults
            // to 51820.
            String server = StringsKt.removeSurrounding(substringBeforeLast(endpoint, ":"), "[", "]");
            Integer endpointPort = StringsKt.toIntOrNull(StringsKt.substringAfterLast(endpoint, ":", endpoint));
            int port = endpointPort != null ? endpointPort.intValue() : 51820;
            // A joinToString limit of -1 means every address is joined with commas and nothing is
            // truncated.
            JSONObject json = new JSONObject().put("protocol", "wireguard").put("wgName", name).put("privateKey", privateKey).put("publicKey", publicKey).put("server", server).put("port", port).put("addresses_csv", CollectionsKt.joinToString(addresses, ",", "", "", -1, "...", null));
            if (presharedKey.length() > 0) {
                json.put("presharedKey", presharedKey);
            }
            if (mtu.length() > 0) {
                Integer mtuValue = StringsKt.toIntOrNull(mtu);
                // An MTU that is present but not numeric is stored as 1408 rather than dropped.
                json.put("mtu", mtuValue != null ? mtuValue.intValue() : 1408);
            }
            if (reserved.length() > 0) {
                json.put("reserved", reserved);
            }
            if (dns.length() > 0) {
                List<String> dnsServers = StringsKt.split(dns, new String[]{","}, false, 0);
                if (dnsServers.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                json.put("dns", StringsKt.trim((CharSequence) dnsServers.get(0)).toString());
            }
            return json.toString();
        } catch (Throwable unused) {
            return null;
        }
    }

    // Converts a wg:// (or wireguard://) link of the form privateKey@host:port?params#name into the app's JSON form.
    public static String parseWgLinkToJson(String text) {
        try {
            String link = StringsKt.trim((CharSequence) text).toString();
            if (StringsKt.startsWith(link, "wireguard://", true)) {
                link = "wg://".concat(StringsKt.substringAfter(link, "://", link));
            }
            if (!StringsKt.startsWith(link, "wg://", true)) {
                return null;
            }
            String afterScheme = link.substring(5);
            // The fragment is removed before the '@' and '?' parsing, so a '?' inside the name
            // cannot be taken as the query.
            String body = substringBefore(afterScheme, "#");
            String name;
            try {
                name = URLDecoder.decode(StringsKt.substringAfter(link, "#", ""), "UTF-8");
            } catch (Throwable unused) {
                name = StringsKt.substringAfter(link, "#", "");
            }
            if (StringsKt.isBlank(name)) {
                name = "WireGuard";
            }
            // The private key is taken from the text before the first '@' and decoded with
            // decodeUrlComponent, so a literal '+' in the key survives.
            int at = StringsKt.indexOf(body, "@", 0, false);
            // A missing '@' or an empty private key part (at index 0) makes the link invalid.
            if (at <= 0) {
                return null;
            }
            String privateKeyPart = body.substring(0, at);
            String privateKey = decodeUrlComponent(privateKeyPart);
            String afterAt = body.substring(at + 1);
            String hostPort = substringBefore(afterAt, "?");
            if (hostPort.length() == 0) {
                return null;
            }
            // Host and port are split as in wireGuardConfigToJson. "key@:51820" leaves an empty
            // server, which is rejected below.
            String server = StringsKt.removeSurrounding(substringBeforeLast(hostPort, ":"), "[", "]");
            Integer linkPort = StringsKt.toIntOrNull(StringsKt.substringAfterLast(hostPort, ":", hostPort));
            int port = linkPort != null ? linkPort.intValue() : 51820;
            ArrayList<String> addresses = new ArrayList<>();
            String query = StringsKt.substringAfter(body, "?", "");
            String publicKey = "";
            String presharedKey = "";
            String mtu = "";
            String reserved = "";
            String dns = "";
            if (query.length() > 0) {
                Iterator<String> params = StringsKt.split(query, new String[]{"&"}, false, 0).iterator();
                while (params.hasNext()) {
                    String param = params.next();
                    // Parameters without '=' are skipped. The value is taken after the first '=',
                    // so "psk=abc=" gives "abc=". Several alias keys map to the same field.
                    if (StringsKt.contains(param, "=", false)) {
                        String key = StringsKt.trim((CharSequence) substringBefore(param, "=")).toString().toLowerCase(Locale.ROOT);
                        String value = decodeUrlComponent(StringsKt.substringAfter(param, "=", param));
                        switch (key) {
                            case "presharedkey":
                            case "psk":
                                presharedKey = value;
                                break;
                            case "address":
                            case "ip":
                            case "local":
                            case "addresses":
                                Iterator<String> parts = StringsKt.split(value, new String[]{","}, false, 0).iterator();
                                while (parts.hasNext()) {
                                    String part = parts.next();
                                    if (!StringsKt.isBlank(part)) {
                                        addresses.add(StringsKt.trim((CharSequence) part).toString());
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
            // Private key, public key and server are required. Unlike the .conf path, the endpoint
            // port always falls back to 51820 here.
            if (privateKey.length() == 0 || publicKey.length() == 0 || server.length() == 0) {
                return null;
            }
            JSONObject json = new JSONObject().put("protocol", "wireguard").put("wgName", name).put("privateKey", privateKey).put("publicKey", publicKey).put("server", server).put("port", port).put("addresses_csv", CollectionsKt.joinToString(addresses, ",", "", "", -1, "...", null));
            if (presharedKey.length() > 0) {
                json.put("presharedKey", presharedKey);
            }
            // MTU is written only when it is numeric. There is no 1408 fallback here, unlike
            // wireGuardConfigToJson.
            if (StringsKt.toIntOrNull(mtu) != null) {
                json.put("mtu", Integer.parseInt(mtu));
            }
            if (reserved.length() > 0) {
                json.put("reserved", reserved);
            }
            if (dns.length() > 0) {
                List<String> dnsServers = StringsKt.split(dns, new String[]{","}, false, 0);
                if (dnsServers.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                json.put("dns", StringsKt.trim((CharSequence) dnsServers.get(0)).toString());
            }
            return json.toString();
        } catch (Throwable unused) {
            // Any parsing error returns null, which parseProxyLink turns into an
            // IllegalArgumentException.
            return null;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception is thrown as is. The RuntimeException return type only lets
        // callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    private static String substringBefore(String s, String delimiter) {
        // Returns the whole string when the delimiter is missing, so substringBefore("host", ":")
        // gives "host".
        return StringsKt.substringBefore(s, delimiter, s);
    }

    private static String substringBeforeLast(String s, String delimiter) {
        // Returns the whole string when the delimiter is missing. This is why a colon-free
        // "example.com" endpoint becomes the server unchanged.
        return StringsKt.substringBeforeLast(s, delimiter, s);
    }
}
