/*
 * Turns one keypad digit into an append on a shared PIN buffer and then redraws the entry display.
 * The constructor used picks the mode, and the mode decides what `target` holds. Mode 0 keeps a
 * count label and refreshes it through `PinDialogBuilder.showCount`. Mode 1 keeps a `BackoffTimer`
 * and refreshes only the counter. The buffer and locked flag are `Ref` holders, so every callback
 * built on the same holders sees the same text.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class DigitKeyListener extends Lambda implements Function1 {
    /**
     * 0 or 1, fixed by the constructor; `invoke` casts `target` according to this value.
     */
    public final int mode;
    public final Ref.ObjectRef buffer;
    public final Ref.BooleanRef lockedFlag;
    public final LinearLayout layout;
    public final ThemePalette palette;
    /**
     * Holds a `BackoffTimer` in mode 1 and a `TextView` in mode 0; any other pairing fails the
     * cast in `invoke`.
     */
    public final Object target;

    public DigitKeyListener(BackoffTimer lockout, Ref.ObjectRef buffer, Ref.BooleanRef lockedFlag, LinearLayout layout, ThemePalette palette) {
        super(1);
        this.mode = 1;
        this.target = lockout;
        this.buffer = buffer;
        this.lockedFlag = lockedFlag;
        this.layout = layout;
        this.palette = palette;
    }

    public DigitKeyListener(Ref.ObjectRef buffer, Ref.BooleanRef lockedFlag, LinearLayout layout, ThemePalette palette, TextView countView) {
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
    public final Object invoke(Object digit) {
        // Appending an int through string concatenation adds its decimal text, so 10 would add two
        // characters.
        int v = ((Number) digit).intValue();
        switch (this.mode) {
            case 0:
                // Caps the buffer at 8 characters: "1234567" plus 5 gives "12345675", and the next
                // digit is dropped.
                if (((String) this.buffer.element).length() < 8 && !this.lockedFlag.element) {
                    this.buffer.element = ((String) this.buffer.element) + v;
                    PinDialogBuilder.showCount(this.layout, this.buffer, this.palette, (TextView) this.target);
                    break;
                }
                break;
            default:
                BackoffTimer lockout = (BackoffTimer) this.target;
                // A digit pressed while the lockout still has time left is discarded, not queued.
                if (lockout.remainingMillis() <= 0 && ((String) this.buffer.element).length() < 8 && !this.lockedFlag.element) {
                    this.buffer.element = ((String) this.buffer.element) + v;
                    PinDialogBuilder.refreshCounter(this.layout, this.buffer, this.palette);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
