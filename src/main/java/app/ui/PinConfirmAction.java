/*
 * The confirm key first rejects short entries, then runs the two-pass check described below. After
 * each press it updates the dots container, the status text and its colour. When both entries
 * match, the stored PIN in pinBuffer is posted with onSuccess to the main thread after a short
 * delay.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Confirm key of the set-PIN keypad. It works in two passes: the first stores the entry in
 * pinBuffer and the second must repeat it. pass holds the current pass (0 or 1), and lockState
 * blocks all further presses once a PIN is accepted.
 */
public final  class PinConfirmAction extends Lambda implements Function0 {

    public final Ref.BooleanRef lockState;

    public final Ref.ObjectRef pinHolder;

    public final TextView messageView;

    public final ThemePalette palette;

    public final LinearLayout container;

    public final Ref.IntRef pass;

    public final StringBuilder pinBuffer;

    public final TextView statusView;

    public final Function2 onSuccess;

    public PinConfirmAction(Ref.BooleanRef lockState, Ref.ObjectRef pinHolder, TextView messageView, ThemePalette palette, LinearLayout container, Ref.IntRef pass, StringBuilder pinBuffer, TextView statusView, Function2 onSuccess) {
        super(0);
        this.lockState = lockState;
        this.pinHolder = pinHolder;
        this.messageView = messageView;
        this.palette = palette;
        this.container = container;
        this.pass = pass;
        this.pinBuffer = pinBuffer;
        this.statusView = statusView;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke() {
        // Once a PIN has been accepted, every later press returns at once without touching the
        // entry or the views.
        if (lockState.element) {
            return Unit.INSTANCE;
        }

        // An entry under four characters is rejected without changing the pass or the entry. An
        // error appears in the message view in the danger colour, and the container shakes.
        if (((String) pinHolder.element).length() < 4) {
            messageView.setText("\u062d\u062f\u0627\u0642\u0644 4 \u0631\u0642\u0645 \u0644\u0627\u0632\u0645 \u0627\u0633\u062a");
            messageView.setTextColor(palette.danger);
            LockScreen.shakeView(container);
            return Unit.INSTANCE;
        }

        // First entry is stored, the second entry has to repeat it
        if (pass.element == 0) {
            // setLength(0) drops any earlier first entry before this one is copied, so the buffer
            // always holds exactly one PIN.
            pinBuffer.setLength(0);
            pinBuffer.append((String) pinHolder.element);

            pass.element = 1;
            // The entry is emptied so the second pass starts with no dots. showCount redraws the
            // dots and resets the counter text and colour.
            pinHolder.element = "";
            PinDialogBuilder.showCount(container, pinHolder, palette, statusView);
            statusView.setText("\u062d\u0627\u0644\u0627 \u062a\u06a9\u0631\u0627\u0631 \u0647\u0645\u0627\u0646 \u0631\u0645\u0632 \u0631\u0627 \u0628\u0632\u0646");
            return Unit.INSTANCE;
        }

        // This compares the text content, so a difference in length or in any single digit counts
        // as a mismatch.
        if (((String) pinHolder.element).equals(pinBuffer.toString())) {
            // The lock is set before the delayed post, so presses made during the 240 ms wait are
            // ignored at the top of invoke.
            lockState.element = true;
            LockScreen.bounceLayout(pinBuffer.length(), palette, container);

            statusView.setText("\u0631\u0645\u0632 \u062b\u0628\u062a \u0634\u062f \u2728");
            statusView.setTextColor(palette.accent);

            // The callback is not run inline. A Handler on the main looper runs it 240 ms later,
            // after the bounce animation has started.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    new app.vex.bg.DispatchingRunnable(onSuccess, 13, pinBuffer),
                    240L
            );
        } else {
            // On a mismatch the key goes back to the first pass with an empty entry, so both
            // entries must be typed again. pinBuffer keeps the old value until the next first pass
            // overwrites it.
            pass.element = 0;
            pinHolder.element = "";
            PinDialogBuilder.showCount(container, pinHolder, palette, statusView);
            statusView.setText("\u0631\u0645\u0632\u0647\u0627 \u06cc\u06a9\u06cc \u0646\u0628\u0648\u062f \u2014 \u0627\u0632 \u0627\u0648\u0644");
            statusView.setTextColor(palette.danger);

            // The entry is empty here, so the dots are redrawn at length 0, with a flag that
            // showCount does not set.
            LockScreen.updateProgressDots(container, ((String) pinHolder.element).length(), palette, true, false);
            LockScreen.shakeView(container);
        }

        return Unit.INSTANCE;
    }
}
