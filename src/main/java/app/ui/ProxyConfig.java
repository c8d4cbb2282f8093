package app.ui;

/**
 * One proxy config split into the fields of the config editor (DialogHelper.editServer). The
 * ProxyUtils parsers fill it, the editor overwrites the fields, and ProxyUtils.buildUri / buildJson
 * turn it back into a link or a JSON outbound. Every field is text; an absent value is "".
 */
public final class ProxyConfig {
    // vless, vmess, trojan, ss, hysteria2 or tuic
    public String protocol = "";
    public String name = "";
    public String address = "";
    public String port = "";
    // uuid (vless/vmess), password (trojan/ss/hysteria2), "uuid:password" (tuic)
    public String credential = "";
    // shadowsocks cipher, or the vmess "scy" value
    public String method = "";
    // transport: tcp, ws, grpc, httpupgrade, http
    public String network = "";
    // none, tls or reality
    public String security = "";
    public String sni = "";
    public String host = "";
    public String path = "";
    public String serviceName = "";
    public String fingerprint = "";
    public String publicKey = "";
    public String shortId = "";
    // comma separated
    public String alpn = "";
    // "json" for a JSON outbound, "uri" for a link
    public String format = "uri";
    // The text this was parsed from; the builders keep its other keys and parameters.
    public String source = "";

    // Only these protocols carry a transport and TLS/Reality settings of their own.
    public boolean supportsTransport() {
        return protocol.equals("vless") || protocol.equals("vmess") || protocol.equals("trojan");
    }
}
