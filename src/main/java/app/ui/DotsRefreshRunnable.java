package app.ui;

import android.widget.LinearLayout;

public final class DotsRefreshRunnable implements Runnable {
    public final int mode;
    public final LinearLayout dots;
    public final ThemePalette palette;

    /**
     * The palette comes before the layout here, unlike the field order.
     */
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
                LockScreen.updateProgressDots(this.dots, 0, this.palette, false, false);
                break;
            default:
                LockScreen.updateProgressDots(this.dots, 0, this.palette, false, false);
                break;
        }
    }
}
