/*
 * These are the backspace and clear keys of the enter-PIN keypad. Both edit the entry string held
 * in the shared pinHolder ref, which the digit and submit actions also capture. After each edit
 * they redraw only the progress dots through PinDialogBuilder.refreshCounter.
 */
package app.ui;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final  class PinClearAction extends Lambda implements Function0 {

    public final Ref.ObjectRef pinHolder;

    public final LinearLayout layout;

    public final ThemePalette palette;

    public final int kind;

    /**
     * The kind value is fixed at construction, so one instance always performs the same edit.
     */
    public PinClearAction(Ref.ObjectRef pinHolder, LinearLayout layout, ThemePalette palette, int kind) {
        super(0);
        this.kind = kind;
        this.pinHolder = pinHolder;
        this.layout = layout;
        this.palette = palette;
    }

    // kind 0 deletes the last digit, any other kind clears the PIN
    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return deleteLastDigit(pinHolder, layout, palette);
            default:
                return clearDigits(pinHolder, layout, palette);
        }
    }

    private static Unit deleteLastDigit(Ref.ObjectRef pin, LinearLayout layout, ThemePalette palette) {
        // An empty entry is left as it is, and no redraw happens.
        if (((String) pin.element).length() > 0) {
            // dropLast removes exactly one trailing character, so "123" becomes "12".
            pin.element = StringsKt.dropLast((String) pin.element, 1);
            PinDialogBuilder.refreshCounter(layout, pin, palette);
        }
        return Unit.INSTANCE;
    }

    private static Unit clearDigits(Ref.ObjectRef pin, LinearLayout layout, ThemePalette palette) {
        // Clearing an already empty entry is skipped, so the dots are not redrawn needlessly.
        if (((String) pin.element).length() > 0) {
            pin.element = "";
            PinDialogBuilder.refreshCounter(layout, pin, palette);
        }
        return Unit.INSTANCE;
    }
}
