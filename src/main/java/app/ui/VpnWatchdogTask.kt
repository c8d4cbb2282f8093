package app.ui

import android.os.Handler
import android.os.Looper
import com.jalveno.client.Notifier
import com.jalveno.client.VexVpnService
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import tasks.FreeServerGoneToastTask

/**
 * A background loop bound to one VPN generation. [mode] picks the job:
 *
 * - 0: wait a minute, then, while still the current generation: start a [QuotaSyncTask] when
 *   [LockScreen.prefs] is set, let [Notifier] fetch and show its notices, and stop the VPN when
 *   the free-channel gate is closed or when the current config is missing from the free server
 *   list. Otherwise the loop starts over.
 * - 1: run real-internet checks ([VexVpnService.testRealInternet]) in a loop — publish the result to
 *   `netListener`, refresh the foreground notification with the verdict, then wait 15 seconds or
 *   until a manual re-test is requested. With the automatic test off, every test, the first one
 *   too, waits for a manual request (the stats tab's test button) instead.
 * - otherwise: stream the local Clash API `/traffic` endpoint, accumulate totals, publish to
 *   `statsListener`, and update the notification's speed line. After an error it waits a second
 *   before reconnecting.
 */
class VpnWatchdogTask(
    val service: VexVpnService,
    val startGeneration: Int,
    val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> superviseConnection()
            1 -> verifyConnection()
            else -> pollTraffic()
        }
    }

    private fun superviseConnection() {
            while (true) {
                // Wait a minute; leave as soon as this generation is replaced.
                for (tick in 0 until 60) {
                    // The generation is read under stateLock once a second, so a replaced
                    // generation ends this loop within about a second. An interrupt during the
                    // sleep also ends it.
                    if (synchronized(service.stateLock) { service.generation } != startGeneration) return
                    try { Thread.sleep(1000) } catch (e: InterruptedException) { return }
                }
                // The generation is checked again after the full minute, before any network work
                // is done for a connection that is already gone.
                if (startGeneration != synchronized(service.stateLock) { service.generation }) return
                // Each step below swallows its own failure, so one failing fetch never ends the
                // supervision loop.
                try { val appContext = service.applicationContext; if (LockScreen.prefs != null) Thread(QuotaSyncTask(appContext, 0)).start() } catch (e: Throwable) {}
                try { Notifier.fetchAndShow(service.applicationContext) } catch (e: Throwable) {}
                // Free-channel gate: drop the connection when it is closed.
                try { if (ProxyUtils.fetchGateInfo().gate == "closed") { service.stopVpn(); return } } catch (e: Throwable) {}
                // The "raw" field of lastPayload is the current config. Unparsable JSON gives an
                // empty string, which skips the free-list check for this round.
                val raw: String = try { VexVpnService.lastPayload?.let {
                    try { JSONObject(it).optString("raw", "") } catch (e: Throwable) { "" }
                } ?: "" } catch (e: Throwable) { continue }
                try {
                    if (raw.isEmpty()) continue
                    val s = ServerStore(service.applicationContext)
                    val sel = s.getSelectedServer() ?: continue
                    // Only a selected server that is stored as free is checked. When the free list
                    // can't be fetched (null), the connection is kept.
                    if (!s.containsFreeServer(sel)) continue
                    val free = ProxyUtils.fetchFreeServers() ?: continue
                    if (free.any { it.raw == raw }) continue
                    // The fetch may take a while, so the generation is checked again to avoid
                    // stopping a newer connection.
                    if (startGeneration != synchronized(service.stateLock) { service.generation }) return
                    try { Handler(Looper.getMainLooper()).post(FreeServerGoneToastTask(9, service)) } catch (e: Throwable) {}
                    service.stopVpn(); return
                } catch (e: Throwable) { continue }
            }
    }

    private fun verifyConnection() {
            // Without the automatic test, the first test waits for a manual request too.
            while (!VexVpnService.autoNetTest && !VexVpnService.testNow) {
                if (startGeneration != synchronized(service.stateLock) { service.generation }) return
                try { Thread.sleep(250) } catch (e: InterruptedException) { return }
            }
            VexVpnService.testNow = false
            while (true) {
                if (startGeneration != synchronized(service.stateLock) { service.generation }) return
                val t0 = System.nanoTime()
                // ms covers the whole test, including any timeout inside it. A test started at t0
                // that returns 420 ms later reports 420ms.
                val fail = service.testRealInternet(startGeneration)
                val ms = ((System.nanoTime() - t0) / 1000000L).toInt()
                // Results are published under stateLock and only while this generation is current,
                // so a slow, stale test cannot overwrite newer state.
                synchronized(service.stateLock) {
                    if (startGeneration != service.generation) return
                    val n = if (fail == null) {
                        service.verified = true
                        VexVpnService.netState = 1; VexVpnService.netMsg = ""; VexVpnService.netMs = ms
                        VexVpnService.netListener?.invoke(ms, true, "")
                        service.notif("متصل است", "اینترنت از مسیر سرور تأیید شد · ${ms}ms")
                    } else {
                        service.verified = false
                        VexVpnService.netState = 2
                        val coreError = LogUtils.findLastError()
                        val hint = service.hintFor("${coreError ?: ""} $fail")
                        // The message holds the failure reason, then the core error and the hint,
                        // each on its own line only when present.
                        VexVpnService.netMsg = buildString { append(fail); if (coreError != null) append("\nهسته: ").append(coreError); if (hint != null) append("\nراهنما: ").append(hint) }
                        VexVpnService.netMs = -1
                        VexVpnService.netListener?.invoke(-1, false, VexVpnService.netMsg)
                        service.notif("متصل — بدون اینترنت", VexVpnService.netMsg)
                    }
                    service.startForeground(1, n)
                }
                // Wait 15s (without the automatic test, as long as it takes) or until a manual re-test is requested.
                var slept = 0
                // The wait runs in steps of 250 ms (60 with the automatic test). A generation change or
                // testNow is noticed within 250 ms, and clearing testNow makes one request trigger one re-test.
                while (slept < 15000 || !VexVpnService.autoNetTest) {
                    if (startGeneration != synchronized(service.stateLock) { service.generation }) return
                    if (VexVpnService.testNow) { VexVpnService.testNow = false; break }
                    try { Thread.sleep(250); slept += 250 } catch (e: InterruptedException) { return }
                }
            }
    }

    private fun pollTraffic() {
            while (startGeneration == synchronized(service.stateLock) { service.generation }) {
                var conn: HttpURLConnection? = null
                try {
                    conn = URL("http://127.0.0.1:19090/traffic").openConnection() as HttpURLConnection
                    // readTimeout 0 keeps the open-ended stream waiting forever, so the generation
                    // is only checked when a new line arrives.
                    conn.connectTimeout = 3000; conn.readTimeout = 0; conn.useCaches = false
                    val code = conn.responseCode
                    if (code != 200) throw Exception("clash api: " + code)
                    var stale = false
                    conn.inputStream.bufferedReader().use { br ->
                        var line: String?
                        while (br.readLine().also { line = it } != null) {
                            if (startGeneration != synchronized(service.stateLock) { service.generation }) { stale = true; break }
                            // Each line is one JSON object. A missing key counts as 0, and a
                            // malformed line throws, which leads to the one-second back-off and a
                            // reconnect.
                            val o = JSONObject(line!!)
                            val up = o.optLong("up", 0); val down = o.optLong("down", 0)
                            service.statSource = 3
                            // The totals live on the service and are never reset here, so they
                            // carry across reconnects.
                            service.totalRx += down; service.totalTx += up
                            VexVpnService.snapDn = down; VexVpnService.snapUp = up
                            VexVpnService.snapTDn = service.totalRx; VexVpnService.snapTUp = service.totalTx
                            VexVpnService.statsListener?.invoke(down, up, service.totalRx, service.totalTx)
                            // The speed text is shown only after verification, so the "no
                            // internet" notification from the check loop stays visible.
                            if (service.verified) {
                                val text = if (VexVpnService.showNotifSpeed)
                                    "↓ ${service.fmt(down)}/s    ↑ ${service.fmt(up)}/s\nکل: ↓ ${service.fmt(service.totalRx)}   ↑ ${service.fmt(service.totalTx)}"
                                else "اتصال برقرار و پایدار است\nکل: ↓ ${service.fmt(service.totalRx)}   ↑ ${service.fmt(service.totalTx)}"
                                try { service.nm.notify(1, service.notif("متصل است", text)) } catch (e: Exception) {}
                            }
                        }
                    }
                    // This generation was replaced while streaming.
                    if (stale) { conn.disconnect(); return }
                } catch (e: Throwable) {
                    // Back off before reconnecting.
                    try { Thread.sleep(1000) } catch (x: InterruptedException) {
                        try { if (conn != null) conn.disconnect() } catch (y: Throwable) {}
                        return
                    }
                }
                // The connection is closed after every stream end or error, before the loop checks
                // the generation again.
                try { if (conn != null) conn.disconnect() } catch (e: Throwable) {}
            }
    }

}
