/*
 * Redraws a row of progress dots with none filled, using the given palette. It is a Runnable, so
 * it can be posted to a handler or a view queue and run later.
 */
package app.ui;

import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class DotsRefreshRunnable implements Runnable {
    /**
     * Chooses the switch branch in run; any value other than 0 takes the default branch.
     */
    public final int mode;
    public final LinearLayout dots;
    public final ThemePalette palette;

    public DotsRefreshRunnable(int mode, ThemePalette palette, LinearLayout dots) {
        this.mode = mode;
        this.dots = dots;
        this.palette = palette;
    }

    @Override
    public final void run() {
        // Both modes make the same call, which redraws all dots empty.
        switch (this.mode) {
            case 0:
                LinearLayout dots = this.dots;
                Intrinsics.checkNotNullParameter(dots, "$dots");
                ThemePalette palette = this.palette;
                Intrinsics.checkNotNullParameter(palette, "$p");
                // Passes a filled count of 0 and false for both trailing flags.
                LockScreen.updateProgressDots(dots, 0, palette, false, false);
                break;
            default:
                LinearLayout dotsRow = this.dots;
                Intrinsics.checkNotNullParameter(dotsRow, "$dots");
                ThemePalette dotsPalette = this.palette;
                Intrinsics.checkNotNullParameter(dotsPalette, "$p");
                LockScreen.updateProgressDots(dotsRow, 0, dotsPalette, false, false);
                break;
        }
    }
}
