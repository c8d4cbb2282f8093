/*
 * Each run reads cumulative rx/tx counters and turns the change since the last read into per-tick
 * amounts. It adds these to running totals and publishes them through static snapshot fields and
 * statsListener. The notification is rewritten only once the service is verified.
 */
package app.ui;

import com.jalveno.client.VexVpnService;

import java.util.TimerTask;

import kotlin.Pair;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;

/** Timer task: turns the service's traffic counters into speeds and totals for the listener and the notification. */
public final class TrafficStatsTask extends TimerTask {
    public final VexVpnService service;

    public TrafficStatsTask(VexVpnService service) { this.service = service; }

    @Override
    public final void run() {
        VexVpnService s = service;
        // statSource 3 skips all work. A null read skips the tick without touching the baseline.
        if (s.statSource == 3) return;
        Pair v = s.readCounters();
        if (v == null) return;
        long rx = ((Number) v.getFirst()).longValue(), tx = ((Number) v.getSecond()).longValue();
        // A negative lastRx means no baseline yet. The first read only records the counters, so no
        // speed is reported for it.
        if (s.lastRx < 0) { s.lastRx = rx; s.lastTx = tx; return; }
        // Deltas are clamped at zero, so a counter reset (lastRx 5000, rx 200) gives 0 instead of
        // -4800, and totals never decrease.
        long dn = RangesKt.coerceAtLeast(rx - s.lastRx, 0L);
        long up = RangesKt.coerceAtLeast(tx - s.lastTx, 0L);
        s.lastRx = rx; s.lastTx = tx;
        s.totalRx += dn; s.totalTx += up;
        VexVpnService.snapDn = dn; VexVpnService.snapUp = up;
        VexVpnService.snapTDn = s.totalRx; VexVpnService.snapTUp = s.totalTx;
        Function4 sl = VexVpnService.statsListener;
        if (sl != null) sl.invoke(dn, up, s.totalRx, s.totalTx);

        if (s.verified) {
            String body;
            if (VexVpnService.showNotifSpeed) {
                body = "↓ " + s.fmt(dn) + "/s    ↑ " + s.fmt(up) + "/s"
                        + "\nکل: ↓ " + s.fmt(s.totalRx) + "   ↑ " + s.fmt(s.totalTx);
            } else {
                body = "اتصال برقرار و پایدار است"
                        + "\nکل: ↓ " + s.fmt(s.totalRx) + "   ↑ " + s.fmt(s.totalTx);
            }
            // Notification id 1 is reused, so each tick replaces the same notification. Posting
            // errors are ignored.
            try { s.getNm().notify(1, s.notif("متصل است", body)); } catch (Exception ignored) {}
        }
    }
}
