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
    public final int mode;
    public final int pinLen;
    public final Ref.ObjectRef pin;
    public final Ref.BooleanRef locked;
    public final BackoffTimer backoff;
    public final LinearLayout layout;
    public final ThemePalette pager;
    public final MainActivity activity;
    public final TextView view;
    public final Ref.ObjectRef pinLabel;
    public final Handler handler;
    public final Function0 onDone;

    /**
     * This constructor always uses mode 2, which submits.
     */
    public PinEntryAction(
        int pinLen, BackoffTimer backoff, ThemePalette pager, Handler handler, LinearLayout layout, TextView view,
        MainActivity activity, Function0 onDone, Ref.BooleanRef locked, Ref.ObjectRef pin, Ref.ObjectRef pinLabel) {
        super(0);
        this.mode = 2;
        this.pinLen = pinLen;
        this.pin = pin;
        this.locked = locked;
        this.backoff = backoff;
        this.layout = layout;
        this.pager = pager;
        this.activity = activity;
        this.view = view;
        this.pinLabel = pinLabel;
        this.handler = handler;
        this.onDone = onDone;
    }

    /**
     * This constructor takes the mode explicitly, and its parameters come in a different order
     * than in the other constructor.
     */
    public PinEntryAction(
        Ref.ObjectRef pin, LinearLayout layout, ThemePalette pager, int pinLen,
        Ref.BooleanRef locked, BackoffTimer backoff, MainActivity activity, TextView view, Ref.ObjectRef pinLabel, Handler handler,
        Function0 onDone, int mode) {
        super(0);
        this.mode = mode;
        this.pin = pin;
        this.layout = layout;
        this.pager = pager;
        this.pinLen = pinLen;
        this.locked = locked;
        this.backoff = backoff;
        this.activity = activity;
        this.view = view;
        this.pinLabel = pinLabel;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override  // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // handler and onDone are read once and passed on unchanged in every mode.
        Handler handler = this.handler;
        Function0 callback = this.onDone;
        switch (this.mode) {
            case 0:
                // An empty PIN is left alone, so onPinChanged is not called and nothing is
                // redrawn.
                if (((String) this.pin.element).length() > 0) {
                    this.pin.element = StringsKt.dropLast((String) this.pin.element, 1);
                    PinSubmitHandler.onPinChanged(
                            this.pinLen, this.backoff, this.pager, handler, this.layout, this.view, this.activity, callback, this.locked, this.pin, this.pinLabel);
                }
                return Unit.INSTANCE;
            case 1:
                if (((String) this.pin.element).length() > 0) {
                    // Clearing goes straight to the empty string, whatever the length.
                    this.pin.element = "";
                    PinSubmitHandler.onPinChanged(
                            this.pinLen, this.backoff, this.pager, handler, this.layout, this.view, this.activity, callback, this.locked, this.pin, this.pinLabel);
                }
                return Unit.INSTANCE;
            default:
                // With pinLen 0, even an empty PIN is submitted. Otherwise at least one digit is
                // needed, so pinLen 4 with "" does nothing.
                if (this.pinLen == 0 || ((String) this.pin.element).length() > 0) {
                    PinSubmitHandler.submitPin(this.pin, this.locked, this.backoff, this.layout, this.pager, this.activity, this.view, this.pinLabel, handler, callback);
                }
                return Unit.INSTANCE;
        }
    }
}
