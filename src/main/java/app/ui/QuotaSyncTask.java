/*
 * A Runnable that, in kind 0, reports traffic not yet sent for two buckets, free and private. It
 * reads each bucket's total and its reported mark from LockScreen.prefs and sends the difference
 * with the device id. It then moves a bucket's mark up to the total it read only when that
 * bucket's report succeeded. Any other kind value does nothing.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * kind selects the job: 0 reports traffic counters.
 */
public final  class QuotaSyncTask implements Runnable {

    public final int kind;

    public final Context context;

    public QuotaSyncTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // One run at a time: a stop starts two at once (the service and the screen), and
                // both would otherwise send the same unreported amount.
                synchronized (QuotaSyncTask.class) {
                    Context ctx = context;
                    // This null check on the captured context runs before the try block, so a null
                    // context throws instead of being swallowed.
                    Intrinsics.checkNotNullParameter(ctx, "$ctx");
                    try {
                        SharedPreferences prefs = LockScreen.prefs;
                        // LockScreen.prefs is read again before each use. If it was never set, the
                        // thrown exception is caught below and the run ends without writing.
                        if (prefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long free = prefs.getLong("free", 0);

                        prefs = LockScreen.prefs;
                        if (prefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long priv = prefs.getLong("priv", 0);

                        prefs = LockScreen.prefs;
                        if (prefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long repFree = prefs.getLong("rep_free", 0);

                        prefs = LockScreen.prefs;
                        if (prefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long repPriv = prefs.getLong("rep_priv", 0);

                        // Only the amount not yet reported is sent
                        long dF = Math.max(free - repFree, 0L);
                        // If a total is below its mark, the delta becomes 0 instead of negative.
                        // For example, free 500 with rep_free 800 gives 0, not -300.
                        long dP = Math.max(priv - repPriv, 0L);
                        // With nothing new in either bucket, no network call and no write happen.
                        if (dF == 0 && dP == 0) return;

                        String id = ProxyUtils.getDeviceId(ctx);
                        // A bucket with nothing to send counts as successful. Only a bucket that
                        // was sent and failed keeps its old mark.
                        boolean okF = dF > 0 ? ProxyUtils.reportTraffic(dF, id, "free") : true;
                        boolean okP = dP > 0 ? ProxyUtils.reportTraffic(dP, id, "private") : true;

                        if (okF || okP) {
                            prefs = LockScreen.prefs;
                            if (prefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            SharedPreferences.Editor editor = prefs.edit();

                            // Each mark moves only when its own report succeeded. With okF true
                            // and okP false, rep_free becomes free and rep_priv stays, so the
                            // private amount is sent again on the next run.
                            editor.putLong("rep_free", okF ? free : repFree);
                            editor.putLong("rep_priv", okP ? priv : repPriv);
                            // apply updates the in-memory preferences right away, so a run that
                            // follows inside the same lock already sees the new marks.
                            editor.apply();
                        }
                    } catch (Throwable ignored) {
                    }
                }
                break;
        }
    }
}
