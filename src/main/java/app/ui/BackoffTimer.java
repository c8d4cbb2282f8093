package app.ui;

import android.os.SystemClock;

import kotlin.ranges.RangesKt;

public final class BackoffTimer {
    public int failCount;
    public long deadlineMillis;

    // From the fifth failure on, lock for 30 s plus another 30 s for every three further failures.
    public final void recordFailure() {
        // fc counts the earlier failures. fc 4 to 6 lock for 30 s, and fc 7 to 9 lock for 60 s.
        int fc = this.failCount;
        this.failCount = fc + 1;
        if (fc >= 4) {
            this.deadlineMillis = SystemClock.elapsedRealtime() + 30000 + 30000L * ((fc - 4) / 3);
        }
    }

    public final long remainingMillis() {
        return RangesKt.coerceAtLeast(this.deadlineMillis - SystemClock.elapsedRealtime(), 0L);
    }
}
