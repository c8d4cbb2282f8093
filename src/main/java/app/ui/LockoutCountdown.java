/*
 * Ticks a lockout countdown into a `TextView` on a `Handler`. While time remains, it shows the
 * seconds left in the danger color and re-posts itself every 500 ms. Once the lockout ends, it
 * switches to a secondary-color message and empties `taskSlot`. Callers store the running instance
 * in `taskSlot` so they can remove it before posting a new one.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

public final class LockoutCountdown implements Runnable {
    public final int mode;
    public final BackoffTimer lockout;
    public final TextView countdownView;
    public final ThemePalette palette;
    public final Ref.ObjectRef taskSlot;
    public final Handler handler;

    public LockoutCountdown(BackoffTimer lockout, TextView countdownView, ThemePalette palette, Ref.ObjectRef taskSlot, Handler handler, int mode) {
        // Both modes do the same work, so the value only selects the branch.
        this.mode = mode;
        this.lockout = lockout;
        this.countdownView = countdownView;
        this.palette = palette;
        this.taskSlot = taskSlot;
        this.handler = handler;
    }

    // Both modes show the same countdown and re-post themselves until the lockout has ended.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                long rem = this.lockout.remainingMillis();
                TextView countdownView = this.countdownView;
                if (rem <= 0) {
                    countdownView.setText("\u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc");
                    countdownView.setTextColor(this.palette.textSecondary);
                    // Emptying the slot stops the next submission from trying to remove a ticker
                    // that has already finished.
                    this.taskSlot.element = null;
                } else {
                    // (rem + 999) / 1000 rounds up to whole seconds: 1001 ms shows 2 and 1000 ms
                    // shows 1, so 0 is never shown while locked.
                    countdownView.setText("\u062a\u0644\u0627\u0634 \u0632\u06cc\u0627\u062f \u2014 " + ((rem + 999) / 1000) + " \u062b\u0627\u0646\u06cc\u0647 \u0635\u0628\u0631 \u06a9\u0646");
                    countdownView.setTextColor(this.palette.danger);
                    // Half-second ticks keep the rounded figure at most about half a second late.
                    this.handler.postDelayed(this, 500);
                }
                break;
            }
            default: {
                long rem = this.lockout.remainingMillis();
                TextView countdownView = this.countdownView;
                if (rem <= 0) {
                    countdownView.setText("\u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc");
                    countdownView.setTextColor(this.palette.textSecondary);
                    this.taskSlot.element = null;
                } else {
                    countdownView.setText("\u062a\u0644\u0627\u0634 \u0632\u06cc\u0627\u062f \u2014 " + ((rem + 999) / 1000) + " \u062b\u0627\u0646\u06cc\u0647 \u0635\u0628\u0631 \u06a9\u0646");
                    countdownView.setTextColor(this.palette.danger);
                    this.handler.postDelayed(this, 500);
                }
                break;
            }
        }
    }
}
