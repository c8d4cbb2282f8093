package app.ui;

import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class DotsRefreshRunnable implements Runnable {
    public final int mode;
    public final LinearLayout dots;
    public final ThemePalette pager;

    /**
     * The palette comes before the layout here, unlike the field order.
     */
    public DotsRefreshRunnable(int mode, ThemePalette palette, LinearLayout linearLayout) {
        this.mode = mode;
        this.dots = linearLayout;
        this.pager = palette;
    }

    @Override
    public final void run() {
        // Both modes check the captured values and then make the same call, passing 0 and two
        // false flags.
        switch (this.mode) {
            case 0:
                LinearLayout linearLayout = this.dots;
                Intrinsics.checkNotNullParameter(linearLayout, "$dots");
                ThemePalette palette = this.pager;
                Intrinsics.checkNotNullParameter(palette, "$p");
                LockScreen.updateProgressDots(linearLayout, 0, palette, false, false);
                break;
            default:
                LinearLayout linearLayout2 = this.dots;
                Intrinsics.checkNotNullParameter(linearLayout2, "$dots");
                ThemePalette palette2 = this.pager;
                Intrinsics.checkNotNullParameter(palette2, "$p");
                LockScreen.updateProgressDots(linearLayout2, 0, palette2, false, false);
                break;
        }
    }
}
