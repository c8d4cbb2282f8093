/*
 * Builds a PIN keypad and checks the entered PIN against the stored hash. `invoke` creates the
 * per-dialog state and hands the same holders to every keypad callback. `onPinChanged` redraws the
 * counter after each change and submits on its own once the buffer reaches `pinLength`.
 * `submitPin` either rejects input during a lockout, unlocks on a hash match, or records a
 * failure. It may also start a `LockoutCountdown` and tracks it in `taskSlot` so that at most one
 * ticker is posted at a time.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Builds the PIN keypad. Each call to invoke creates one set of state (buffer, locked flag, lockout,
 * handler, taskSlot) that only the keypad callbacks created with it share.
 */
public final class PinSubmitHandler extends Lambda implements Function6 {
    /**
     * Expected PIN length; 0 or less turns off the automatic submit in `onPinChanged`.
     */
    public final int pinLength;
    public final MainActivity activity;
    public final Function0 listener;

    public PinSubmitHandler(int pinLength, MainActivity activity, Function0 listener) {
        super(6);
        this.pinLength = pinLength;
        this.activity = activity;
        this.listener = listener;
    }

    public static final void onPinChanged(int pinLength, BackoffTimer lockout, ThemePalette palette, Handler handler, LinearLayout container, TextView errorTv, MainActivity activity, Function0 listener, Ref.BooleanRef locked, Ref.ObjectRef buffer, Ref.ObjectRef taskSlot) {
        PinDialogBuilder.refreshCounter(container, buffer, palette);
        // Submit automatically once the expected number of digits has been entered
        if (pinLength > 0 && ((String) buffer.element).length() == pinLength) {
            submitPin(buffer, locked, lockout, container, palette, activity, errorTv, taskSlot, handler, listener);
        }
    }

    @Override
    public final Object invoke(Object ctxArg, Object paletteArg, Object rootArg, Object dotsArg, Object subtitleArg, Object hintArg) {
        Context ctx = (Context) ctxArg;
        ThemePalette palette = (ThemePalette) paletteArg;
        LinearLayout root = (LinearLayout) rootArg;
        LinearLayout container = (LinearLayout) dotsArg;
        TextView subtitle = (TextView) subtitleArg;
        TextView hint = (TextView) hintArg;
        Ref.ObjectRef buffer = new Ref.ObjectRef();
        buffer.element = "";
        Ref.BooleanRef locked = new Ref.BooleanRef();
        BackoffTimer lockout = new BackoffTimer();
        Handler handler = new Handler(Looper.getMainLooper());
        Ref.ObjectRef taskSlot = new Ref.ObjectRef();
        // The digit appender and the three `PinEntryAction` instances all receive the same buffer,
        // flag, timer, handler and slot created above, so they act on one shared entry state.
        LockScreen.addKeypad(ctx, palette, root, new PinDigitAppender(this.pinLength, lockout, palette, handler, container, subtitle, this.activity, this.listener, locked, buffer, taskSlot), new PinEntryAction(buffer, container, palette, this.pinLength, locked, lockout, this.activity, subtitle, taskSlot, handler, this.listener, 0), new PinEntryAction(buffer, container, palette, this.pinLength, locked, lockout, this.activity, subtitle, taskSlot, handler, this.listener, 1), new PinEntryAction(this.pinLength, lockout, palette, handler, container, subtitle, this.activity, this.listener, locked, buffer, taskSlot));
        return Unit.INSTANCE;
    }

    /**
     * Compares the buffer with the stored PIN hash and updates the lockout, dots, message and
     * countdown to match. It must run on the main looper, because it edits views and posts to
     * `handler`.
     */
    public static final void submitPin(Ref.ObjectRef buffer, Ref.BooleanRef locked, BackoffTimer lockout, LinearLayout container, ThemePalette palette, MainActivity activity, TextView errorTv, Ref.ObjectRef taskSlot, Handler handler, Function0 listener) {
        // An empty buffer does nothing, and so does any submission after a success, because
        // success sets `locked`.
        if (((String) buffer.element).length() == 0 || locked.element) {
            return;
        }
        if (lockout.remainingMillis() > 0) {
            buffer.element = "";
            LockScreen.updateProgressDots(container, 0, palette, false, false);
            Runnable existing = (Runnable) taskSlot.element;
            if (existing != null) {
                // The old ticker is removed before the new one is posted, so two countdowns never
                // update the same label.
                handler.removeCallbacks(existing);
            }
            LockoutCountdown ticker = new LockoutCountdown(lockout, errorTv, palette, taskSlot, handler, 0);
            taskSlot.element = ticker;
            handler.post(ticker);
        } else if (LockScreen.hashSha256((String) buffer.element).equals(activity.getStore().settings.getPinHash())) {
            locked.element = true;
            // A correct PIN clears the failure count and deadline, so the next lock starts with no
            // penalty.
            lockout.failCount = 0;
            lockout.deadlineMillis = 0;
            Runnable existing = (Runnable) taskSlot.element;
            if (existing != null) {
                handler.removeCallbacks(existing);
            }
            taskSlot.element = null;
            LockScreen.bounceLayout(((String) buffer.element).length(), palette, container);
            errorTv.setText("\u062f\u0631\u0633\u062a \u0627\u0633\u062a \u2014 \u062e\u0648\u0634 \u0622\u0645\u062f\u06cc \u2728");
            errorTv.setTextColor(palette.accent);
            // The listener is wrapped in `UnlockCallbackRunnable` and posted 240 ms later, after
            // the bounce and message have been applied.
            new Handler(Looper.getMainLooper()).postDelayed(new UnlockCallbackRunnable(listener, 0), 240);
        } else {
            // The failure is recorded first, so the checks below see the updated count and any new
            // deadline.
            lockout.recordFailure();
            LockScreen.updateProgressDots(container, ((String) buffer.element).length(), palette, true, false);
            String errorText = "\u0631\u0645\u0632 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a \u2014 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646";
            if (lockout.remainingMillis() > 0) {
                errorText = "\u062a\u0644\u0627\u0634 \u0632\u06cc\u0627\u062f \u2014 \u0635\u0641\u062d\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u0642\u0641\u0644 \u0634\u062f";
            } else if (lockout.failCount >= 3) {
                // Warn how many attempts remain before the lockout
                errorText = "\u0631\u0645\u0632 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a \u2014 " + (5 - lockout.failCount) + " \u062a\u0644\u0627\u0634 \u062a\u0627 \u0642\u0641\u0644 \u0634\u062f\u0646";
            }
            errorTv.setText(errorText);
            errorTv.setTextColor(palette.danger);
            LockScreen.shakeView(container);
            // The buffer is cleared at once, but the dots drawn with the error argument stay until
            // the refresh posted 620 ms later.
            buffer.element = "";
            new Handler(Looper.getMainLooper()).postDelayed(new DotsRefreshRunnable(0, palette, container), 620);
            // If this failure started a lockout, the countdown begins right away, not on the next
            // submission.
            if (lockout.remainingMillis() > 0) {
                Runnable existing = (Runnable) taskSlot.element;
                if (existing != null) {
                    handler.removeCallbacks(existing);
                }
                LockoutCountdown ticker = new LockoutCountdown(lockout, errorTv, palette, taskSlot, handler, 0);
                taskSlot.element = ticker;
                handler.post(ticker);
            }
        }
    }
}
