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
    public final ThemePalette pager;
    public final int mode;
    public final MainActivity activity;
    public final TextView view;
    public final Ref.ObjectRef pinState;
    public final Handler handler;
    public final Function0 onDone;

    public PinDigitAppender(int mode, BackoffTimer backoff, ThemePalette pager, Handler handler, LinearLayout dots, TextView view, MainActivity activity, Function0 onDone, Ref.BooleanRef locked, Ref.ObjectRef pin, Ref.ObjectRef pinState) {
        super(1);
        this.backoff = backoff;
        this.pin = pin;
        this.locked = locked;
        this.dots = dots;
        this.pager = pager;
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.pinState = pinState;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // A non-Number argument throws ClassCastException.
        int digit = ((Number) obj).intValue();
        // Digits are only taken outside the lockout and up to eight of them.
        if (this.backoff.remainingMillis() <= 0 && ((String) this.pin.element).length() < 8 && !this.locked.element) {
            // The digit is appended as text, so "1234" and 5 give "12345". The length check above
            // caps the PIN at eight digits.
            this.pin.element = "" + this.pin.element + digit;
            TextView textView = this.view;
            Ref.ObjectRef ref = this.pinState;
            Handler handler = this.handler;
            Function0 callback = this.onDone;
            // This runs only when a digit was added, so a rejected digit changes nothing and
            // nothing is redrawn.
            PinSubmitHandler.onPinChanged(
                    this.mode, this.backoff, this.pager, handler, this.dots, textView, this.activity, callback, this.locked, this.pin, ref);
        }
        return Unit.INSTANCE;
    }
}
