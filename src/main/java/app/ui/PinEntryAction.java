/*
 * Holds the non-digit keypad actions that edit or submit the shared PIN. Deleting and clearing
 * change the shared PIN text and then call PinSubmitHandler.onPinChanged with the full shared
 * state, while the submit branch calls PinSubmitHandler.submitPin directly. Each branch does
 * nothing when the PIN is empty, except submission when the PIN length is zero. State lives in Ref
 * holders, so edits reach any other code holding the same references.
 */
package app.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

// Mode 0 deletes the last digit, mode 1 clears the PIN, anything else submits it.
public final class PinEntryAction extends Lambda implements Function0 {
    /**
     * 0 deletes, 1 clears and any other value submits; the first constructor fixes it at 2.
     */
    public final int mode;
    public final int pinLen;
    public final Ref.ObjectRef pin;
    public final Ref.BooleanRef locked;
    public final BackoffTimer backoff;
    public final LinearLayout dots;
    public final ThemePalette palette;
    public final MainActivity activity;
    public final TextView messageView;
    public final Ref.ObjectRef taskSlot;
    public final Handler handler;
    public final Function0 onDone;

    /**
     * Builds only a submit action, because the mode is set to 2.
     */
    public PinEntryAction(
        int pinLen, BackoffTimer backoff, ThemePalette palette, Handler handler, LinearLayout dots, TextView messageView,
        MainActivity activity, Function0 onDone, Ref.BooleanRef locked, Ref.ObjectRef pin, Ref.ObjectRef taskSlot) {
        super(0);
        this.mode = 2;
        this.pinLen = pinLen;
        this.pin = pin;
        this.locked = locked;
        this.backoff = backoff;
        this.dots = dots;
        this.palette = palette;
        this.activity = activity;
        this.messageView = messageView;
        this.taskSlot = taskSlot;
        this.handler = handler;
        this.onDone = onDone;
    }

    /**
     * The two constructors take their arguments in different orders. Here pinLen and mode are both
     * int, so passing them in swapped places still compiles.
     */
    public PinEntryAction(
        Ref.ObjectRef pin, LinearLayout dots, ThemePalette palette, int pinLen,
        Ref.BooleanRef locked, BackoffTimer backoff, MainActivity activity, TextView messageView, Ref.ObjectRef taskSlot, Handler handler,
        Function0 onDone, int mode) {
        super(0);
        this.mode = mode;
        this.pin = pin;
        this.dots = dots;
        this.palette = palette;
        this.pinLen = pinLen;
        this.locked = locked;
        this.backoff = backoff;
        this.activity = activity;
        this.messageView = messageView;
        this.taskSlot = taskSlot;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        Handler handler = this.handler;
        Function0 onDone = this.onDone;
        switch (this.mode) {
            case 0:
                // An empty PIN is left alone, so delete on an empty PIN never calls onPinChanged.
                if (((String) this.pin.element).length() > 0) {
                    // Example: "1234" becomes "123".
                    this.pin.element = StringsKt.dropLast((String) this.pin.element, 1);
                    PinSubmitHandler.onPinChanged(
                            this.pinLen, this.backoff, this.palette, handler, this.dots, this.messageView, this.activity, onDone, this.locked, this.pin, this.taskSlot);
                }
                return Unit.INSTANCE;
            case 1:
                // Clearing an already empty PIN is skipped for the same reason.
                if (((String) this.pin.element).length() > 0) {
                    this.pin.element = "";
                    PinSubmitHandler.onPinChanged(
                            this.pinLen, this.backoff, this.palette, handler, this.dots, this.messageView, this.activity, onDone, this.locked, this.pin, this.taskSlot);
                }
                return Unit.INSTANCE;
            default:
                // Example: with pinLen 4 and an empty PIN nothing happens; with pinLen 0, an empty
                // PIN is still submitted.
                if (this.pinLen == 0 || ((String) this.pin.element).length() > 0) {
                    // submitPin takes its arguments in a different order from onPinChanged and
                    // does not receive pinLen.
                    PinSubmitHandler.submitPin(this.pin, this.locked, this.backoff, this.dots, this.palette, this.activity, this.messageView, this.taskSlot, handler, onDone);
                }
                return Unit.INSTANCE;
        }
    }
}
