package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Appends a tapped digit to the shared buffer. The buffer is capped at 8 digits, and input is
 * ignored once lockedFlag is set. target holds the count label in mode 0 and the lockout in mode
 * 1.
 */
public final class DigitKeyListener extends l2.j_2 implements k2.l_2 {
    public final int mode;
    public final l2.p_2 buffer;
    public final l2.l_2 lockedFlag;
    public final LinearLayout layout;
    public final ThemePalette palette;
    public final Object target;

    public DigitKeyListener(BackoffTimer lockout, l2.p_2 buffer, l2.l_2 lockedFlag, LinearLayout layout, ThemePalette palette) {
        super(1);
        this.mode = 1;
        this.target = lockout;
        this.buffer = buffer;
        this.lockedFlag = lockedFlag;
        this.layout = layout;
        this.palette = palette;
    }

    public DigitKeyListener(l2.p_2 buffer, l2.l_2 lockedFlag, LinearLayout layout, ThemePalette palette, TextView countView) {
        super(1);
        this.mode = 0;
        this.buffer = buffer;
        this.lockedFlag = lockedFlag;
        this.layout = layout;
        this.palette = palette;
        this.target = countView;
    }

    // Mode 0 also refreshes a count label; mode 1 ignores digits while the lockout is running.
    @Override
    public final Object k(Object digit) {
        int v = ((Number) digit).intValue();
        switch (this.mode) {
            case 0:
                if (((String) this.buffer.I).length() < 8 && !this.lockedFlag.I) {
                    // Digit values 0..9 concatenate as one character each, so the length check
                    // counts digits.
                    this.buffer.I = ((String) this.buffer.I) + v;
                    PinDialogBuilder.showCount(this.layout, this.buffer, this.palette, (TextView) this.target);
                    break;
                }
                break;
            default:
                // Only the constructor that sets mode 1 stores a BackoffTimer in target, and this
                // cast relies on that pairing.
                BackoffTimer lockout = (BackoffTimer) this.target;
                // Digits tapped while the lockout runs are dropped, not queued.
                if (lockout.remainingMillis() <= 0 && ((String) this.buffer.I).length() < 8 && !this.lockedFlag.I) {
                    this.buffer.I = ((String) this.buffer.I) + v;
                    PinDialogBuilder.refreshCounter(this.layout, this.buffer, this.palette);
                    break;
                }
                break;
        }
        return X1.i_2.a;
    }
}
