package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

/**
 * Builds the PIN keypad. Each call to e creates one set of state (buffer, locked flag, lockout,
 * handler, taskSlot) that only the keypad callbacks created with it share.
 */
public final class PinSubmitHandler extends l2.j_2 implements k2.t_2 {
    public final int mode;
    public final MainActivity activity;
    public final k2.a_2 listener;

    public PinSubmitHandler(int mode, MainActivity activity, k2.a_2 listener) {
        super(6);
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }

    public static final void onPinChanged(int pinLength, BackoffTimer lockout, ThemePalette palette, Handler handler, LinearLayout container, TextView errorTv, MainActivity activity, k2.a_2 listener, l2.l_2 locked, l2.p_2 buffer, l2.p_2 taskSlot) {
        LockScreenDots.update(container, buffer, palette);
        // Submit automatically once the expected number of digits has been entered
        if (pinLength > 0 && ((String) buffer.I).length() == pinLength) {
            submitPin(buffer, locked, lockout, container, palette, activity, errorTv, taskSlot, handler, listener);
        }
    }

    @Override
    public final Object e(Object ctxArg, Object paletteArg, Object progressArg, Object containerArg, Object labelArg, Object errorArg) {
        Context ctx = (Context) ctxArg;
        ThemePalette palette = (ThemePalette) paletteArg;
        LinearLayout progressContainer = (LinearLayout) progressArg;
        LinearLayout container = (LinearLayout) containerArg;
        TextView rootLabel = (TextView) labelArg;
        TextView errorTv = (TextView) errorArg;
        l2.i_2.e(ctx, "ctx");
        l2.p_2 buffer = new l2.p_2();
        buffer.I = "";
        l2.l_2 locked = new l2.l_2();
        BackoffTimer lockout = new BackoffTimer();
        // Posting to the main looper keeps ticker updates to the TextView on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        l2.p_2 taskSlot = new l2.p_2();
        ViewFactory.addKeypad(ctx, palette, progressContainer, new PinDigitAppender(this.mode, lockout, palette, handler, container, rootLabel, this.activity, this.listener, locked, buffer, taskSlot), new PinEntryAction(buffer, container, palette, this.mode, locked, lockout, this.activity, rootLabel, taskSlot, handler, this.listener, 0), new PinEntryAction(buffer, container, palette, this.mode, locked, lockout, this.activity, rootLabel, taskSlot, handler, this.listener, 1), new PinEntryAction(this.mode, lockout, palette, handler, container, rootLabel, this.activity, this.listener, locked, buffer, taskSlot));
        return X1.i_2.a;
    }

    public static final void submitPin(l2.p_2 buffer, l2.l_2 locked, BackoffTimer lockout, LinearLayout container, ThemePalette palette, MainActivity activity, TextView errorTv, l2.p_2 taskSlot, Handler handler, k2.a_2 listener) {
        // Once locked is set by a correct PIN, later submits return here, so the unlock callback
        // is scheduled only once.
        if (((String) buffer.I).length() == 0 || locked.I) {
            return;
        }
        // During a lockout the entry is discarded without hashing, and the countdown is restarted.
        if (lockout.remainingMillis() > 0) {
            buffer.I = "";
            ViewFactory.updateProgressDots(container, 0, palette, false, false);
            // Any running ticker is removed before the new one is stored, so only one re-posts
            // itself.
            Runnable existing = (Runnable) taskSlot.I;
            if (existing != null) {
                handler.removeCallbacks(existing);
            }
            LockoutCountdown ticker = new LockoutCountdown(lockout, errorTv, palette, taskSlot, handler, 0);
            taskSlot.I = ticker;
            handler.post(ticker);
        } else if (ViewFactory.sha256Encode((String) buffer.I).equals(activity.getStore().settings.getPinHash())) {
            locked.I = true;
            // A success resets the failure count and deadline, so later failures start from zero.
            lockout.failCount = 0;
            lockout.deadlineMillis = 0;
            Runnable existing = (Runnable) taskSlot.I;
            if (existing != null) {
                handler.removeCallbacks(existing);
            }
            taskSlot.I = null;
            ViewFactory.bounceLayout(((String) buffer.I).length(), palette, container);
            errorTv.setText("\u062f\u0631\u0633\u062a \u0627\u0633\u062a \u2014 \u062e\u0648\u0634 \u0622\u0645\u062f\u06cc \u2728");
            errorTv.setTextColor(palette.accent);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The 240 ms delay lets the bounce and message show before the listener runs.
            mainHandler.postDelayed(new UnlockCallbackRunnable(listener, 0), 240);
        } else {
            // The failure is recorded first, so remainingMillis and failCount below already
            // include this attempt.
            lockout.recordFailure();
            ViewFactory.updateProgressDots(container, ((String) buffer.I).length(), palette, true, false);
            String errorText = "\u0631\u0645\u0632 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a \u2014 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646";
            if (lockout.remainingMillis() > 0) {
                errorText = "\u062a\u0644\u0627\u0634 \u0632\u06cc\u0627\u062f \u2014 \u0635\u0641\u062d\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u0642\u0641\u0644 \u0634\u062f";
            } else if (lockout.failCount >= 3) {
                // Warn how many attempts remain before the lockout
                errorText = q.r_2.b("\u0631\u0645\u0632 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a \u2014 ", " \u062a\u0644\u0627\u0634 \u062a\u0627 \u0642\u0641\u0644 \u0634\u062f\u0646", 5 - lockout.failCount);
            }
            errorTv.setText(errorText);
            errorTv.setTextColor(palette.error);
            ViewFactory.shakeView(container);
            buffer.I = "";
            Handler delayed = new Handler(Looper.getMainLooper());
            // The buffer is cleared at once, but the dots reset only after 620 ms, so the error
            // state stays visible during the shake.
            delayed.postDelayed(new DotsRefreshRunnable(0, palette, container), 620);
            if (lockout.remainingMillis() > 0) {
                Runnable existing = (Runnable) taskSlot.I;
                if (existing != null) {
                    handler.removeCallbacks(existing);
                }
                LockoutCountdown ticker = new LockoutCountdown(lockout, errorTv, palette, taskSlot, handler, 0);
                taskSlot.I = ticker;
                handler.post(ticker);
            }
        }
    }
}
