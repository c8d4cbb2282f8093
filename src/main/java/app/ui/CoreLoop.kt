package app.ui

import com.jalveno.client.VexVpnService
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The core start of one VPN session ([gen]), run on the "vex-core" thread by
 * VexVpnService.startVpn with the payload JSON (MainActivity.requestStart: the server's name,
 * protocol and raw link or JSON, and the tunnel settings). Kind 1 is the only kind.
 *
 * It builds the core's config, sets libbox up, starts the core through [VpnCore] (which opens the
 * tunnel), then marks the session connected and starts its workers: the stats timer, the traffic
 * API reader, the internet test loop and the free-server watch. A failure stops the VPN with the
 * reason and its hint. A session replaced or stopped while the core was starting is dropped.
 */
class CoreLoop(
    val service: VexVpnService,
    val payload: String,
    val gen: Int,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        var core: VpnCore? = null
        try {
            val config = buildConfig(JSONObject(payload))
            VpnCore.libboxSetup.setupLibbox(File(service.filesDir, "libbox"), File(service.filesDir, "libbox/work"), File(service.cacheDir, "libbox"))
            core = VpnCore(config, service)
            core.start()
            synchronized(service.stateLock) {
                if (service.generation != gen) { core.stop(); return }
                service.engine = core
                // Without the automatic test, nothing holds the speeds back in the notification.
                service.verified = !VexVpnService.autoNetTest
                VexVpnService.uiState = "connected"
                VexVpnService.connectedAtMs = System.currentTimeMillis()
            }
        } catch (e: Throwable) {
            try { core?.stop() } catch (_: Throwable) {}
            if (synchronized(service.stateLock) { service.generation } != gen) return
            val err = e.message ?: e.javaClass.simpleName
            val hint = service.hintFor("$err ${LogUtils.findLastError() ?: ""}")
            service.stopVpn("اتصال برقرار نشد: $err" + (if (hint != null) "\nراهنما: $hint" else ""), true)
            return
        }
        VexVpnService.stateListener?.invoke("connected", "")
        VexVpnService.tileListener?.invoke("connected")
        try { service.nm.notify(1, service.notif("متصل است", "در حال بررسی اینترنت…")) } catch (_: Exception) {}
        service.startStatsTimer()
        service.startTrafficApi(gen)
        service.startNetTestLoop(gen)
        service.startFreeWatch(gen)
    }

    /**
     * The core's (sing-box) config: the tun inbound, the local proxy on 127.0.0.1:19085 that the
     * internet test goes through, the traffic API on 127.0.0.1:19090, the server's outbound and the
     * payload's settings (mtu, bypassLan, ipv6, dns, logLevel, mux, muxPadding, allowInsecure,
     * domainStrategy, tcpFastOpen, sniffing).
     */
    fun buildConfig(p: JSONObject): String {
        val ipv6 = p.optBoolean("ipv6", false)
        val tun = JSONObject().put("type", "tun").put("tag", "tun-in")
            .put("address", JSONArray().put("172.19.0.1/30").apply { if (ipv6) put("fdfe:dcba:9876::1/126") })
            .put("mtu", p.optInt("mtu", 1500)).put("auto_route", true).put("strict_route", true).put("stack", "mixed")
        val local = JSONObject().put("type", "mixed").put("tag", "mixed-in").put("listen", "127.0.0.1").put("listen_port", 19085)
        val rules = JSONArray()
        if (p.optBoolean("sniffing", true)) rules.put(JSONObject().put("action", "sniff"))
        rules.put(JSONObject().put("protocol", "dns").put("action", "hijack-dns"))
        if (p.optBoolean("bypassLan", true)) rules.put(JSONObject().put("ip_is_private", true).put("outbound", "direct"))
        val level = p.optString("logLevel", "info").let { if (it == "warning") "warn" else it }
        return JSONObject()
            .put("log", JSONObject().put("level", level).put("timestamp", true))
            .put("dns", JSONObject()
                .put("servers", JSONArray().put(JSONObject().put("tag", "remote").put("address", p.optString("dns", "1.1.1.1")).put("detour", "proxy")))
                .put("strategy", p.optString("domainStrategy", "prefer_ipv4")))
            .put("inbounds", JSONArray().put(tun).put(local))
            .put("outbounds", JSONArray().put(outbound(p)).put(JSONObject().put("type", "direct").put("tag", "direct")))
            .put("route", JSONObject().put("rules", rules).put("final", "proxy").put("auto_detect_interface", true))
            .put("experimental", JSONObject().put("clash_api", JSONObject().put("external_controller", "127.0.0.1:19090")))
            .toString()
    }

    /** The server's outbound (tag "proxy") from its link or JSON, with the payload's settings. */
    fun outbound(p: JSONObject): JSONObject {
        val raw = p.optString("raw", "").trim()
        val scheme = raw.substringBefore("://").lowercase()
        val o = when {
            raw.startsWith("{") && JSONObject(raw).optString("protocol") == "wireguard" -> wireGuard(JSONObject(raw))
            scheme == "wg" || scheme == "wireguard" ->
                wireGuard(JSONObject(ConfigParser.parseWgLinkToJson(raw) ?: error("لینک WireGuard نامعتبر است")))
            else -> {
                val c = when {
                    raw.startsWith("{") -> ProxyUtils.parseJsonOutbound(raw)
                    scheme == "vmess" -> ProxyUtils.parseVmessLink(raw)
                    scheme == "ss" -> ProxyUtils.parseShadowsocksLink(raw)
                    scheme == "hy2" -> ProxyUtils.parseProxyLink(raw, "hysteria2")
                    scheme in setOf("vless", "trojan", "hysteria2", "tuic") -> ProxyUtils.parseProxyLink(raw, scheme)
                    else -> error("پروتکل پشتیبانی نمی‌شود: $scheme")
                }
                // The manual form's own keys and links are no core outbound to keep keys from.
                if (c.format != "json" || JSONObject(raw).has("secret")) c.source = ""
                JSONObject(ProxyUtils.buildJson(c))
            }
        }
        o.put("tag", "proxy")
        if (p.optBoolean("tcpFastOpen")) o.put("tcp_fast_open", true)
        if (p.optBoolean("allowInsecure")) o.optJSONObject("tls")?.put("insecure", true)
        if (p.optBoolean("mux") && o.optString("type") in setOf("vless", "vmess", "trojan", "shadowsocks"))
            o.put("multiplex", JSONObject().put("enabled", true).put("protocol", "h2mux").put("padding", p.optBoolean("muxPadding")))
        return o
    }

    /** The app's WireGuard JSON (ConfigParser.wireGuardConfigToJson, the WireGuard form) as an outbound. */
    fun wireGuard(j: JSONObject): JSONObject {
        val o = JSONObject().put("type", "wireguard")
            .put("server", j.getString("server")).put("server_port", j.optInt("port", 51820))
            .put("local_address", JSONArray(j.optString("addresses_csv").split(",").map { it.trim() }.filter { it.isNotEmpty() }))
            .put("private_key", j.getString("privateKey")).put("peer_public_key", j.getString("publicKey"))
        j.optString("presharedKey").takeIf { it.isNotEmpty() }?.let { o.put("pre_shared_key", it) }
        if (j.has("mtu")) o.put("mtu", j.optInt("mtu"))
        // "reserved" is either three numbers ("1,2,3") or their base64 form.
        j.optString("reserved").takeIf { it.isNotEmpty() }?.let { r ->
            val n = r.split(",").map { it.trim().toIntOrNull() }
            o.put("reserved", if (n.all { it != null }) JSONArray(n) else r)
        }
        return o
    }
}
