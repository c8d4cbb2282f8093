/*
 * Runs the VPN service that hosts the libbox core and serves as the core's platform interface.
 * Start and stop intents lead to startVpn and stopVpn. The core then calls back here to open the
 * tun device, list interfaces, follow the default network and write log lines. A generation
 * counter, guarded by stateLock, ties each session to its background work: startVpn increments it
 * and hands the new value to CoreLoop, and stopVpn increments it again so older work reads as
 * stale. Traffic counters and companion fields are shared with the helper tasks and the UI, and
 * stopVpn resets them.
 */
package com.jalveno.client

import app.vex.bg.VpnTileJobHelpers
import app.ui.CoreLoop
import app.ui.DefaultNetworkCallback
import app.ui.LockScreen
import app.ui.NetworkInterfaceListIterator
import app.ui.QuotaSyncTask
import app.ui.StringListIterator
import app.ui.TrafficStatsTask
import app.ui.VpnCore
import app.ui.VpnUiHelper
import app.ui.VpnWatchdogTask

import channels.NotificationChannels

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log

import androidx.core.app.NotificationCompat

import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.RoutePrefixIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState

import java.io.File
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Proxy
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.Timer

import kotlin.concurrent.thread

/**
 * Implements both VpnService and PlatformInterface, so the core's platform calls land on the
 * object that owns the tun builder and protect().
 */
class VexVpnService : VpnService(), PlatformInterface {

    /**
     * Holds the descriptor that openTun gets from establish; stopVpn closes it and sets it back to
     * null.
     */
    var tun: ParcelFileDescriptor? = null
    var engine: VpnCore? = null
    private var timer: Timer? = null
    val nm: NotificationManager by lazy { getSystemService(NotificationManager::class.java)!! }
    /**
     * Incremented under stateLock on every start and every stop; work holding an older value is
     * stale, and testRealInternet stops as soon as it sees a mismatch.
     */
    var generation = 0
    val stateLock = Any()
    /**
     * Name of the interface that appeared when the tunnel was established; getInterfaces hides it
     * from the core, and readCounters reads its sysfs statistics.
     */
    @Volatile private var tunIfaceName: String? = null
    /**
     * Records which counter source readCounters used last: 1 for sysfs and 2 for per-uid
     * TrafficStats; 0 is the starting value, which neither branch assigns.
     */
    @Volatile @JvmField var statSource = 0

    private var trafficThread: Thread? = null

    private var testThread: Thread? = null

    private var freeWatchThread: Thread? = null

    private var netCallback: ConnectivityManager.NetworkCallback? = null

    @Volatile @JvmField var verified = false

    /**
     * A lastRx of -1 means there is no baseline yet; readCounters sets it back to -1 whenever the
     * counter source changes, so that readings from different sources are never subtracted from
     * each other.
     */
    @JvmField var lastRx = -1L; @JvmField var lastTx = -1L
    @JvmField var totalRx = 0L; @JvmField var totalTx = 0L
    companion object {

        /**
         * Holds the most recent core log lines, at most 400; every access synchronizes on the
         * deque itself.
         */
        @JvmField val logBuf = ArrayDeque<String>(400)
        const val ACTION_START = "com.jalveno.client.START"
        const val ACTION_STOP = "com.jalveno.client.STOP"
        const val EXTRA_CONFIG = "config"
        private const val CHANNEL_ID = "vex_vpn"
        private const val NOTIF_ID = 1
        private const val TAG = "VexVpn"

        /**
         * Called on every start, so findLastError only sees lines from the current session.
         */
        fun clearLog() {
            synchronized(logBuf) { logBuf.clear() }
        }

        // Latest core log line that reports an error, if any.
        fun findLastError(): String? = synchronized(logBuf) {
            logBuf.lastOrNull { it.contains("error", ignoreCase = true) }
        }

        /**
         * startVpn resets netState to 0, netMsg to empty and netMs to -1.
         */
        @Volatile var netState = 0

        @Volatile var netMsg = ""

        @Volatile var netMs = -1

        /**
         * When true, a restart with a null intent replays lastPayload.
         */
        @Volatile var autoReconnect = true

        @Volatile var autoNetTest = true

        @Volatile var testNow = false

        /**
         * This class sets "connecting" in startVpn and "stopped" in stopVpn; onTaskRemoved also
         * checks for "connected".
         */
        @Volatile @JvmField var uiState = "stopped"

        @Volatile @JvmField var connectedAtMs = 0L

        @Volatile var stateListener: ((String, String) -> Unit)? = null
        @Volatile @JvmField var tileListener: ((String) -> Unit)? = null

        /**
         * The config string of the latest start, kept so a sticky restart can reconnect with it.
         */
        @Volatile var lastPayload: String? = null
        @Volatile @JvmField var snapDn = 0L
        @Volatile @JvmField var snapUp = 0L
        @Volatile @JvmField var snapTDn = 0L
        @Volatile @JvmField var snapTUp = 0L
        @Volatile @JvmField var statsListener: ((Long, Long, Long, Long) -> Unit)? = null
        @Volatile var netListener: ((Int, Boolean, String) -> Unit)? = null

        /**
         * In openTun, 1 turns perAppPackages into an allow-list and 2 into a deny-list; any other
         * value tunnels every app except this one.
         */
        @Volatile var perAppMode = 0

        @Volatile var perAppPackages: Set<String> = emptySet()

        @Volatile @JvmField var showNotifSpeed = true

    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = nm
            NotificationChannels.prepare()
            manager.createNotificationChannel(NotificationChannels.create())
        }
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed and then deliver a null
     * intent. In that case the null branch reconnects only if autoReconnect is on, a payload
     * exists and the state is "stopped". A non-null intent with no action does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // A start without the config extra passes an empty string on to the core.
            ACTION_START -> startVpn(intent.getStringExtra(EXTRA_CONFIG) ?: "")
            ACTION_STOP -> stopVpn()
            null -> {

                if (intent == null && autoReconnect) {
                    val p = lastPayload
                    if (!p.isNullOrEmpty() && uiState == "stopped") {
                        Log.i(TAG, "service restarted by system — auto reconnect")
                        startVpn(p)
                    }
                }
            }
        }
        return START_STICKY
    }

    /**
     * Called when the VPN permission is withdrawn; tearing down with no reason reports "stopped"
     * rather than an error.
     */
    override fun onRevoke() { stopVpn() }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        try {
            // Passes whether a session was active or starting; any failure is swallowed so that
            // task removal never throws.
            Notifier.showAppClosed(applicationContext, uiState == "connected" || uiState == "connecting")
        } catch (_: Throwable) { }
    }

    /**
     * Enters the foreground before anything else, then marks the session as connecting and starts
     * the core on its own thread.
     */
    private fun startVpn(payload: String) {
        startForeground(NOTIF_ID, notif("در حال اتصال...", "راه‌اندازی هسته..."))
        uiState = "connecting"
        tileListener?.invoke("connecting")
        netState = 0; netMsg = ""; netMs = -1

        lastPayload = payload
        clearLog()
        // The incremented value becomes this session's id. For example, generation 4 becomes 5 and
        // CoreLoop gets 5; a later stop raises it to 6, which makes the session stale.
        val gen = synchronized(stateLock) { ++generation }
        thread(name = "vex-core", block = CoreLoop(this, payload, gen, 1))
    }

    /**
     * Request codes 0 and 1 keep the two PendingIntents distinct: one opens MainActivity while
     * reusing its top instance, the other sends ACTION_STOP back to this service. The collapsed
     * notification shows only the first line of text, and the expanded style shows all of it.
     */
    fun notif(title: String, text: String): Notification {
        val open = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE)
        val stop = PendingIntent.getService(this, 1,
            Intent(this, VexVpnService::class.java).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("VEX CLIENT — $title")
            .setContentText(text.lineSequence().first())
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentIntent(open)
            .addAction(0, "قطع اتصال", stop)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
    }

    /**
     * Increments the generation first so background work sees itself as stale at once. It then
     * clears UI state and counters, stops the timer and threads, starts a quota sync, closes the
     * tun before stopping the engine, leaves the foreground, and finally reports either an error
     * or "stopped".
     */
    fun stopVpn(reason: String? = null, showLogInfo: Boolean = false) {
        synchronized(stateLock) { generation++ }
        uiState = "stopped"
        connectedAtMs = 0L
        tileListener?.invoke("stopped")
        snapDn = 0L; snapUp = 0L; snapTDn = 0L; snapTUp = 0L
        lastRx = -1L; lastTx = -1L; totalRx = 0L; totalTx = 0L
        timer?.cancel(); timer = null
        testThread?.interrupt(); testThread = null
        trafficThread?.interrupt(); trafficThread = null
        freeWatchThread?.interrupt(); freeWatchThread = null

        try {
            val appContext = applicationContext
            // Sets up LockScreen.prefs from the "vex_traffic" preferences if they are missing,
            // because the quota sync below only starts when they exist.
            if (LockScreen.prefs == null) {
                LockScreen.prefs = appContext.applicationContext.getSharedPreferences("vex_traffic", Context.MODE_PRIVATE)
            }
        } catch (_: Throwable) { }

        try {
            val appContext = applicationContext
            if (LockScreen.prefs != null) {
                // The quota sync runs on its own thread, so stopping never waits for it.
                Thread(QuotaSyncTask(appContext, 0)).start()
            }
        } catch (_: Throwable) { }

        try { tun?.close() } catch (_: Exception) {}
        tun = null

        try { engine?.stop() } catch (_: Exception) {}
        engine = null
        tunIfaceName = null
        VpnTileJobHelpers.stopForegroundNotification(this)

        stopSelf()

        if (reason != null) {
            var msg = reason

            val lastErr = findLastError()
            // For example, with reason "timeout" and a last log line "dial tcp: i/o timeout", the
            // reason does not contain that line, so the line is appended after a newline and a
            // label.
            if (lastErr != null && !reason.contains(lastErr)) msg = "$reason\nهسته: $lastErr"
            if (showLogInfo)
                msg = msg +
                    "\n[برای مشاهده‌ی لاگ کامل، «جزئیات خطا» را باز کن]"
            stateListener?.invoke("error", msg)
        } else
            stateListener?.invoke("stopped", "")
    }

    /**
     * Requires API 24 or later because registerDefaultNetworkCallback needs it. The callback is
     * kept so closeDefaultInterfaceMonitor can unregister it, and the current active network is
     * pushed at once instead of waiting for the first callback.
     */
    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || listener == null) return
        val cm = getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        val cb = DefaultNetworkCallback(this, listener); netCallback = cb
        try {
            cm.registerDefaultNetworkCallback(cb)
            cm.activeNetwork?.let { pushDefaultInterface(listener, it) }
        } catch (_: Exception) {}
    }

    /**
     * Resolves the network to its link properties, then to an interface name, then to an index; a
     * null at any step, or an exception, returns without updating the listener.
     */
    fun pushDefaultInterface(listener: InterfaceUpdateListener?, net: Network?) {
        if (listener == null) return
        try {
            val cm = getSystemService(ConnectivityManager::class.java) as ConnectivityManager
            val lp = cm.getLinkProperties(net) ?: return
            val name = lp.interfaceName ?: return
            val idx = NetworkInterface.getByName(name)?.index ?: return
            listener.updateDefaultInterface(name, idx, false, false)
        } catch (_: Exception) {}
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        // Unregisters only the most recently stored callback.
        netCallback?.let { try { (getSystemService(ConnectivityManager::class.java) as ConnectivityManager).unregisterNetworkCallback(it) } catch (_: Exception) {} }
        netCallback = null
    }

    /**
     * Converts Java interfaces into libbox ones and skips the tunnel. An exception while
     * enumerating ends the loop, and the interfaces collected so far are still returned.
     */
    override fun getInterfaces(): NetworkInterfaceIterator {
        val out = ArrayList<io.nekohasekai.libbox.NetworkInterface>()
        try {
            for (ni in Collections.list(NetworkInterface.getNetworkInterfaces())) {

                if (ni.name == tunIfaceName) continue
                val item = io.nekohasekai.libbox.NetworkInterface().apply {
                    setName(ni.name)
                    setIndex(ni.index)
                    try { setMTU(ni.mtu) } catch (_: Exception) {}

                    val addrs = ni.interfaceAddresses.mapNotNull { ia ->
                        val host = ia.address?.hostAddress ?: return@mapNotNull null
                        // Strips the IPv6 scope suffix, so "fe80::1%wlan0" with prefix 64 becomes
                        // "fe80::1/64".
                        val clean = if (ia.address is Inet6Address)
                            (ia.address as Inet6Address).hostAddress?.substringBefore('%') ?: host
                        else host
                        "$clean/${ia.networkPrefixLength}"
                    }
                    setAddresses(StringListIterator(addrs))
                    setFlags(if (ni.isLoopback) 9 else 65)
                }
                out.add(item)
            }
        } catch (_: Exception) {}
        return NetworkInterfaceListIterator(out)
    }

    override fun openTun(options: TunOptions): Int {
        // Takes a snapshot of interface names before establish so findNewIface can find the tunnel
        // afterwards.
        val ifacesBefore = ifaceNames()
        val b = Builder().setSession("VEX CLIENT").setMtu(options.getMTU())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VpnUiHelper.setNotMetered(b)
        // Copies a one-pass iterator into a list; the route lists are needed twice, once to add
        // routes and once to check for emptiness.
        fun drain(iter: RoutePrefixIterator): MutableList<Pair<String, Int>> {
            val l = mutableListOf<Pair<String, Int>>()
            while (iter.hasNext()) { val p = iter.next(); l.add(p.address() to p.prefix()) }
            return l
        }
        drain(options.getInet4Address()).forEach { (ip, pre) -> b.addAddress(ip, pre) }
        drain(options.getInet6Address()).forEach { (ip, pre) -> b.addAddress(ip, pre) }
        if (options.getAutoRoute()) {
            val dnsHost = try { options.getDNSServerAddress()?.getValue() } catch (_: Exception) { null }
            b.addDnsServer(dnsHost?.takeIf { it.isNotBlank() } ?: "1.1.1.1")
            val r4 = drain(options.getInet4RouteRange())
            val r6 = drain(options.getInet6RouteRange())
            r4.forEach { (ip, pre) -> b.addRoute(ip, pre) }
            r6.forEach { (ip, pre) -> b.addRoute(ip, pre) }

            // With auto-route on but no ranges given, each address family gets a default route
            // that covers its whole space.
            if (r4.isEmpty()) b.addRoute("0.0.0.0", 0)
            if (r6.isEmpty()) b.addRoute("::", 0)
        }

        // Keep this app's own traffic out of the tunnel. Mode 1 leaves it out by not allowing it,
        // as a builder with an allow-list takes no disallowed apps.
        if (perAppMode != 1) try { b.addDisallowedApplication(packageName) } catch (_: Exception) {}

        // Blank names and this app's own package are skipped. A package the builder rejects, such
        // as one that is not installed, is dropped and not counted. In allow mode, a count of zero
        // throws, because a builder with no allowed apps would tunnel every app.
        if (perAppMode == 1 || perAppMode == 2) {
            var applied = 0
            for (pkg in perAppPackages) {
                try {
                    if (pkg.isBlank()) continue
                    if (pkg == packageName) continue

                    if (perAppMode == 1) b.addAllowedApplication(pkg)
                    else b.addDisallowedApplication(pkg)
                    applied++
                } catch (_: Throwable) { }
            }

            if (applied == 0 && perAppMode == 1)
                error("هیچ‌کدام از برنامه‌های انتخابی برای تونل قابل اعمال نبودند")
        }

        // establish returns null when the VPN is not prepared or permission was refused, and
        // checkNotNull turns that into an exception carrying the message.
        val pfd = checkNotNull(b.establish()) { "ساخت تونل VPN ناموفق بود (دسترسی رد شد)" }
        tun = pfd
        // Can block for about 1.5 seconds while findNewIface retries.
        tunIfaceName = findNewIface(ifacesBefore)
        return pfd.fd
    }

    /**
     * Protecting the core's own sockets keeps its outbound traffic from looping back into the
     * tunnel.
     */
    override fun autoDetectInterfaceControl(fd: Int) { protect(fd) }

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    /**
     * Lines go both to logcat and to the bounded buffer; when the buffer is full, the oldest line
     * is dropped first. Null messages are ignored.
     */
    override fun writeLog(message: String?) {
        message ?: return
        Log.i("VexCore", message)
        synchronized(logBuf) {
            if (logBuf.size >= 400) logBuf.removeFirst()
            logBuf.add(message)
        }
    }

    /**
     * Reports true only below Android Q.
     */
    override fun useProcFS(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * Always reports -1 for every connection.
     */
    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String?, sourcePort: Int,
        destinationAddress: String?, destinationPort: Int
    ): Int = -1

    /**
     * For a uid shared by several packages, the first one is returned; a uid with no packages
     * throws.
     */
    override fun packageNameByUid(uid: Int): String =
        packageManager.getPackagesForUid(uid)?.firstOrNull()
            ?: error("package not found for uid $uid")

    /**
     * A null package name is passed on as an empty string.
     */
    override fun uidByPackageName(packageName: String?): Int =
        VpnTileJobHelpers.getPackageUid(packageManager, packageName ?: "")

    override fun clearDNSCache() { }

    override fun sendNotification(notification: io.nekohasekai.libbox.Notification?) {
        // Core notifications are ignored.
    }

    override fun readWIFIState(): WIFIState? = null

    override fun includeAllNetworks(): Boolean = false

    override fun underNetworkExtension(): Boolean = false

    /**
     * On failure returns an empty set, in which case every interface counts as new to
     * findNewIface.
     */
    private fun ifaceNames(): Set<String> = try {
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .map { it.name }.toSet()
    } catch (_: Exception) { emptySet() }

    /**
     * Tries up to 10 times, sleeping 150 ms after each miss. It prefers the first non-loopback
     * name that was absent before establish, then any name starting with "tun", and returns null
     * after about 1.5 seconds.
     */
    private fun findNewIface(before: Set<String>): String? {
        repeat(10) {
            try {
                val ifaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                ifaces.firstOrNull { it.name !in before && !it.isLoopback }?.let { return it.name }

                // Fall back to any tun* interface.
                ifaces.firstOrNull { it.name.startsWith("tun") }?.let { return it.name }
            } catch (_: Exception) {}
            Thread.sleep(150)
        }
        return null
    }

    /**
     * Prefers the tunnel's sysfs byte counters and falls back to TrafficStats for this app's uid;
     * returns null when neither source gives a positive value.
     */
    fun readCounters(): Pair<Long, Long>? {
        val iface = tunIfaceName
        if (iface != null) {
            try {
                val rx = File("/sys/class/net/$iface/statistics/rx_bytes").readText().trim().toLong()
                val tx = File("/sys/class/net/$iface/statistics/tx_bytes").readText().trim().toLong()
                if (statSource != 1) { statSource = 1; lastRx = -1L }   // reset baseline on source switch
                return rx to tx
            } catch (_: Exception) {}
        }

        val uid = android.os.Process.myUid()
        val rx = TrafficStats.getUidRxBytes(uid)
        val tx = TrafficStats.getUidTxBytes(uid)
        if (rx <= 0 && tx <= 0) return null  // آمار در دسترس نیست — تلاش بعدی
        if (statSource != 2) { statSource = 2; lastRx = -1L }
        return rx to tx
    }

    /**
     * Divides by 1024 at most three times, so results stop at GB. For example, 512 gives "512 B",
     * 1536 gives "1.50 KB", and 5 TB gives "5120.00 GB". The decimal separator follows the default
     * locale.
     */
    fun fmt(b: Long): String {
        val u = arrayOf("B", "KB", "MB", "GB")
        var v = b.toDouble(); var i = 0
        while (v >= 1024 && i < 3) { v /= 1024.0; i++ }
        return if (i == 0) "${v.toLong()} B" else "%.2f %s".format(v, u[i])
    }

    /**
     * The first matching branch wins, so order matters: "tls handshake timeout" gets the handshake
     * hint, not the timeout hint. Since && binds tighter than ||, the third TLS test needs both
     * "tls" and "error".
     */
    fun hintFor(msg: String): String? = when {
        msg.contains("CERTIFICATE_VERIFY_FAILED", true) ||
        msg.contains("x509", true) ||
        msg.contains("certificate", true) ->
            "تأیید گواهی TLS شکست خورد — «رد کردن تأیید گواهی TLS» را در تنظیمات روشن کن یا SNI درست را در لینک بگذار"
        msg.contains("handshake failure", true) ||
        msg.contains("handshake timeout", true) ||
        msg.contains("tls", true) && msg.contains("error", true) ->
            "TLS handshake رد شد — SNI یا فینگرپرینت (fp) کانفیگ را با نرم‌افزارهای دیگر مقایسه کن"
        msg.contains("authentication", true) ||
        msg.contains("invalid password", true) ||
        msg.contains("unauthorized", true) ->
            "رمز/شناسه‌ی کانفیگ اشتباه است — کانفیگ را دوباره از اپراتور بگیر"
        msg.contains("connection reset", true) ||
        msg.contains("EOF", true) ||
        msg.contains("broken pipe", true) ->
            "اتصال در میانه‌ی راه قطع شد (احتمالاً DPI) — اگر ادامه داشت، سرور یا پورت دیگری را امتحان کن"
        msg.contains("timeout", true) ||
        msg.contains("timed out", true) ->
            "سرور پاسخ نداد — اینترنت گوشی یا پورت سرور را بررسی کن"
        msg.contains("no route", true) ||
        msg.contains("network is unreachable", true) ||
        msg.contains("unreachable", true) ->
            "شبکه در دسترس نیست — اتصال اینترنت گوشی را بررسی کن"
        else -> null
    }

    /**
     * Each watcher start interrupts the previous thread of the same kind before replacing it; all
     * three watchers run VpnWatchdogTask with a different final argument.
     */
    fun startFreeWatch(gen: Int) {
        freeWatchThread?.interrupt()
        freeWatchThread = thread(name = "vex-freewatch", block = VpnWatchdogTask(this, gen, 0))
    }

    fun startNetTestLoop(gen: Int) {
        testThread?.interrupt()
        testThread = thread(name = "vex-nettest", block = VpnWatchdogTask(this, gen, 1))
    }

    /**
     * The first tick comes after one second, then one per second; stopVpn cancels the timer.
     */
    fun startStatsTimer() {
        val t = Timer()
        t.scheduleAtFixedRate(TrafficStatsTask(this), 1000L, 1000L)
        timer = t
    }

    fun startTrafficApi(gen: Int) {
        trafficThread?.interrupt()
        trafficThread = thread(name = "vex-traffic", block = VpnWatchdogTask(this, gen, 2))
    }

    // Checks real connectivity through the local proxy; null means success or a stale generation.
    fun testRealInternet(gen: Int): String? {
        // Each URL is requested through the local HTTP proxy, in order. The generation is checked
        // before each attempt, and with 6-second connect and read timeouts the worst case is
        // roughly 36 seconds.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 19085))
        val urls = arrayOf(
            "https://www.gstatic.com/generate_204",
            "http://cp.cloudflare.com/generate_204",
            "http://www.msftconnecttest.com/connecttest.txt"
        )
        var lastErr = ""
        for (url in urls) {
            val current = synchronized(stateLock) { generation }
            if (gen != current) return null
            var conn: HttpURLConnection? = null
            try {
                val c = (URL(url).openConnection(proxy) as HttpURLConnection).apply {
                    connectTimeout = 6000
                    readTimeout = 6000
                    // Redirects are not followed, so a 3xx reply still proves the request got
                    // through the proxy.
                    instanceFollowRedirects = false
                    useCaches = false
                    setRequestProperty("User-Agent", "VEX-Client/1.3 (connection-test)")
                }
                conn = c
                val code = c.responseCode
                try { c.inputStream?.close() } catch (_: Exception) {}
                try { c.errorStream?.close() } catch (_: Exception) {}
                // For example, 204 or 302 ends the test with success, while 407 is recorded and
                // the next URL is tried.
                if (code in 200 until 400) return null
                lastErr = "کد پاسخ: $code"
            } catch (e: Exception) {
                lastErr = e.message ?: e.javaClass.simpleName
            } finally {
                try { conn?.disconnect() } catch (_: Exception) {}
            }
        }
        Log.e(TAG, "real internet test failed: $lastErr")
        // Only the last URL's failure appears in the returned message.
        return "ترافیک از سرور رد نشد ($lastErr) — کانفیگ یا سرور را بررسی کن"
    }

}
