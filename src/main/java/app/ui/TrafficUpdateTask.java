package app.ui;

import com.jalveno.client.MainActivity;

/**
 * Adds the traffic since the last update to a stored total, then pushes rates and totals to the
 * home and stats screens.
 */
public final class TrafficUpdateTask implements Runnable {
    public final long rxBytes;
    public final long txBytes;
    public final MainActivity activity;
    public final long rxRate;
    public final long txRate;

    @Override
    public final void run() {
        long rxBytes = this.rxBytes;
        long txBytes = this.txBytes;
        MainActivity activity = this.activity;
        long rxRate = this.rxRate;
        long txRate = this.txRate;
        LockScreen lockScreen = LockScreen.INSTANCE;
        boolean onFreeServer = activity.getOnFreeServer();
        if (LockScreen.prefs != null) {
            // Locking keeps two updates from counting the same bytes twice.
            synchronized (lockScreen) {
                // LockScreen.lastRxTotal and lastTxTotal hold the previous rx and tx totals.
                // For example, 1000 then 1500 adds 500.
                long newRx = rxBytes - LockScreen.lastRxTotal;
                long newTx = txBytes - LockScreen.lastTxTotal;
                // A counter that went backwards was reset, so its whole value is new traffic.
                if (newRx < 0) {
                    newRx = rxBytes;
                }
                if (newTx < 0) {
                    newTx = txBytes;
                }
                LockScreen.lastRxTotal = rxBytes;
                LockScreen.lastTxTotal = txBytes;
                // Skips the write when nothing new arrived.
                if (newRx > 0 || newTx > 0) {
                    String key;
                    // The total goes under "free" when onFreeServer (connected to a free server)
                    // is true, otherwise under "priv".
                    if (onFreeServer) {
                        key = "free";
                    } else {
                        key = "priv";
                    }
                    LockScreen.prefs.edit().putLong(key, (LockScreen.prefs.getLong(key, 0) + newRx) + newTx).apply();
                }
            }
        }
        // The screens update even when prefs is null.
        activity.getHomeUi().showTraffic(rxRate, txRate, rxBytes, txBytes);
        activity.getStatsUi().updateStats(rxRate, txRate, rxBytes, txBytes);
    }

    public TrafficUpdateTask(long rxBytes, long txBytes, MainActivity activity, long rxRate, long txRate) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.activity = activity;
        this.rxRate = rxRate;
        this.txRate = txRate;
    }
}
