/*
 * Handles a tap on one keypad key. It plays virtual-key haptic feedback on the key, then
 * dispatches by mode to a digit callback, a backspace callback or a submit callback. In mode 1 the
 * digit comes from parsing the key's label, so the label must be numeric for that mode to do
 * anything.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class KeypadClickListener implements View.OnClickListener {
    /**
     * The constructor sets this to 1, which selects the digit branch.
     */
    public final int mode;
    /**
     * Receives the parsed digit as an Integer.
     */
    public final Function1 onDigit;
    public final String label;
    public final FrameLayout button;
    public final Function0 onBack;
    public final Function0 onSubmit;

    public KeypadClickListener(FrameLayout button, Function1 onDigit, String label, Function0 onBack, Function0 onSubmit) {
        this.mode = 1;
        this.onDigit = onDigit;
        this.label = label;
        this.button = button;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
    }

    @Override
    public final void onClick(View view) {
        Function1 onDigit = this.onDigit;
        String label = this.label;
        FrameLayout button = this.button;
        Function0 onBack = this.onBack;
        Function0 onSubmit = this.onSubmit;
        // Every captured value is checked, including callbacks this mode never calls, so a null
        // one throws on any press.
        Intrinsics.checkNotNullParameter(onDigit, "$onDigit");
        Intrinsics.checkNotNullParameter(label, "$label");
        Intrinsics.checkNotNullParameter(button, "$b");
        Intrinsics.checkNotNullParameter(onBack, "$onBack");
        Intrinsics.checkNotNullParameter(onSubmit, "$onSubmit");
        // The feedback fires before dispatch, so a key whose label gives no digit still vibrates.
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Mode 1 feeds the key's digit, mode 2 is backspace, anything else submits.
        switch (this.mode) {
            case 1:
                // Example: label "7" gives 7 and "-1" gives -1, while a non-numeric label gives
                // null.
                Integer digit = StringsKt.toIntOrNull(label);
                // When toIntOrNull returns null, the press is dropped without calling onDigit.
                if (digit != null) {
                    onDigit.invoke(digit);
                    return;
                }
                return;
            case 2:
                onBack.invoke();
                return;
            default:
                onSubmit.invoke();
                return;
        }
    }
}
