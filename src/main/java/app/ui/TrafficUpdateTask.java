package app.ui;

import android.content.SharedPreferences;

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
        long j = this.rxBytes;
        long j2 = this.txBytes;
        MainActivity mainActivity = this.activity;
        long j3 = this.rxRate;
        long j4 = this.txRate;
        LockScreen lockScreen = LockScreen.INSTANCE;
        boolean z = mainActivity.getServerSelected();
        if (LockScreen.prefs != null) {
            // Locking keeps two updates from counting the same bytes twice.
            synchronized (lockScreen) {
                // LockScreen.lastShownAt and lastDismissedAt hold the previous rx and tx totals.
                // For example, 1000 then 1500 adds 500.
                long j5 = j - LockScreen.lastShownAt;
                long j6 = j2 - LockScreen.lastDismissedAt;
                // A counter that went backwards was reset, so its whole value is new traffic.
                if (j5 < 0) {
                    j5 = j;
                }
                if (j6 < 0) {
                    j6 = j2;
                }
                LockScreen.lastShownAt = j;
                LockScreen.lastDismissedAt = j2;
                // Skips the write when nothing new arrived.
                if (j5 > 0 || j6 > 0) {
                    String str;
                    // The total goes under "free" when serverSelected is true, otherwise under
                    // "priv".
                    if (z) {
                        str = "free";
                    } else {
                        str = "priv";
                    }
                    SharedPreferences.Editor edit = LockScreen.prefs.edit();
                    edit.putLong(str, (LockScreen.prefs.getLong(str, 0) + j5) + j6).apply();
                }
            }
        }
        // The screens update even when prefs is null.
        mainActivity.getHomeUi().showTraffic(j3, j4, j, j2);
        mainActivity.getStatsUi().updateStats(j3, j4, j, j2);
    }

    public TrafficUpdateTask(long rxBytes, long txBytes, MainActivity mainActivity, long rxRate, long txRate) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.activity = mainActivity;
        this.rxRate = rxRate;
        this.txRate = txRate;
    }
}
