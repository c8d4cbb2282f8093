/*
 * Appends a typed digit to the shared PIN string, then passes the whole shared state to
 * PinSubmitHandler.onPinChanged, which reacts to the new PIN. The PIN text, the locked flag and
 * the task slot sit in Ref holders, so changes made here are seen by any code holding the same
 * references. invoke always returns Unit and leaves everything untouched when it refuses the
 * digit.
 */
package app.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class PinDigitAppender extends Lambda implements Function1 {
    public final BackoffTimer backoff;
    public final Ref.ObjectRef pin;
    public final Ref.BooleanRef locked;
    public final LinearLayout dots;
    public final ThemePalette palette;
    /**
     * The PIN length is passed through to onPinChanged; the cap used here is the fixed eight, not
     * this value.
     */
    public final int pinLen;
    public final MainActivity activity;
    public final TextView messageView;
    public final Ref.ObjectRef taskSlot;
    public final Handler handler;
    public final Function0 onDone;

    public PinDigitAppender(int pinLen, BackoffTimer backoff, ThemePalette palette, Handler handler, LinearLayout dots, TextView messageView, MainActivity activity, Function0 onDone, Ref.BooleanRef locked, Ref.ObjectRef pin, Ref.ObjectRef taskSlot) {
        super(1);
        this.backoff = backoff;
        this.pin = pin;
        this.locked = locked;
        this.dots = dots;
        this.palette = palette;
        this.pinLen = pinLen;
        this.activity = activity;
        this.messageView = messageView;
        this.taskSlot = taskSlot;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object digitArg) {
        // The argument arrives boxed through Function1; anything that is not a Number throws
        // ClassCastException.
        int digit = ((Number) digitArg).intValue();
        // Digits are only taken outside the lockout and up to eight of them.
        if (this.backoff.remainingMillis() <= 0 && ((String) this.pin.element).length() < 8 && !this.locked.element) {
            // String concatenation: PIN "12" with digit 3 becomes "123".
            this.pin.element = "" + this.pin.element + digit;
            TextView messageView = this.messageView;
            Ref.ObjectRef taskSlot = this.taskSlot;
            Handler handler = this.handler;
            Function0 onDone = this.onDone;
            PinSubmitHandler.onPinChanged(
                    this.pinLen, this.backoff, this.palette, handler, this.dots, messageView, this.activity, onDone, this.locked, this.pin, taskSlot);
        }
        return Unit.INSTANCE;
    }
}
