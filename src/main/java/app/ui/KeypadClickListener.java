package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class KeypadClickListener implements View.OnClickListener {
    public final int mode;
    public final Function1 onDigit;
    public final String label;
    public final FrameLayout view;
    public final Function0 onBack;
    public final Function0 onSubmit;

    public KeypadClickListener(FrameLayout button, Function1 onDigit, String label, Function0 onBack, Function0 onSubmit) {
        this.mode = 1;
        this.onDigit = onDigit;
        this.label = label;
        this.view = button;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        Integer digit;
        Function1 digitCallback = this.onDigit;
        String str = this.label;
        FrameLayout button = this.view;
        Function0 backCallback = this.onBack;
        Function0 submitCallback = this.onSubmit;
        // All five captured values are checked on every click, so a null callback throws even when
        // its branch is not taken.
        Intrinsics.checkNotNullParameter(digitCallback, "$onDigit");
        Intrinsics.checkNotNullParameter(str, "$label");
        Intrinsics.checkNotNullParameter(button, "$b");
        Intrinsics.checkNotNullParameter(backCallback, "$onBack");
        Intrinsics.checkNotNullParameter(submitCallback, "$onSubmit");
        // 1 is HapticFeedbackConstants.VIRTUAL_KEY. It fires before dispatch, so a key whose label
        // gives no digit still vibrates.
        button.performHapticFeedback(1);
        // Mode 1 feeds the key's digit, mode 2 is backspace, anything else submits.
        switch (this.mode) {
            case 1:
                digit = StringsKt.toIntOrNull(str);
                // When toIntOrNull returns null, the press is dropped without calling onDigit.
                if (digit != null) {
                    digitCallback.invoke(digit);
                    return;
                }
                return;
            case 2:
                backCallback.invoke();
                return;
            default:
                submitCallback.invoke();
                return;
        }
    }
}
