package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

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
                    Intrinsics.checkNotNullParameter(ctx, "$ctx");
                    try {
                        SharedPreferences p = LockScreen.prefs;
                        // If prefs was never set this throws. The catch below swallows it, so nothing
                        // is reported and no counter changes.
                        if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long f = p.getLong("free", 0);

                        p = LockScreen.prefs;
                        if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long pr = p.getLong("priv", 0);

                        p = LockScreen.prefs;
                        if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long rf = p.getLong("rep_free", 0);

                        p = LockScreen.prefs;
                        if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        long rp = p.getLong("rep_priv", 0);

                        // Only the amount not yet reported is sent
                        long dF = RangesKt.coerceAtLeast((f - rf), 0L);
                        long dP = RangesKt.coerceAtLeast((pr - rp), 0L);
                        if (dF == 0 && dP == 0) return;

                        String id = ProxyUtils.getDeviceId(ctx);
                        boolean okF = dF > 0 ? ProxyUtils.reportTraffic(dF, id, "free") : true;
                        boolean okP = dP > 0 ? ProxyUtils.reportTraffic(dP, id, "private") : true;

                        if (okF || okP) {
                            p = LockScreen.prefs;
                            if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            SharedPreferences.Editor editor = p.edit();

                            // Each mark moves up only when its own report succeeded. A failed one
                            // keeps its old value, so the same amount is sent again on the next run.
                            editor.putLong("rep_free", okF ? f : rf);
                            editor.putLong("rep_priv", okP ? pr : rp);
                            editor.apply();
                        }
                    } catch (Throwable ignored) {
                    }
                }
                break;
        }
    }
}
