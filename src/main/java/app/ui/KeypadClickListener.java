package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class KeypadClickListener implements View.OnClickListener {
    public final int mode;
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
        // The feedback fires before dispatch, so a key whose label gives no digit still vibrates.
        this.button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Mode 1 feeds the key's digit, mode 2 is backspace, anything else submits.
        switch (this.mode) {
            case 1:
                Integer digit = StringsKt.toIntOrNull(this.label);
                // When toIntOrNull returns null, the press is dropped without calling onDigit.
                if (digit != null) {
                    this.onDigit.invoke(digit);
                    return;
                }
                return;
            case 2:
                this.onBack.invoke();
                return;
            default:
                this.onSubmit.invoke();
                return;
        }
    }
}
