package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

/**
 * Plays haptic feedback on every click, before either callback runs, then routes the click by
 * mode.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final FrameLayout button;
    public final int mode;
    public final Function0 onBack;
    public final Function0 onSubmit;

    public ButtonClickListener(FrameLayout button, int mode, Function0 onBack, Function0 onSubmit) {
        this.button = button;
        this.mode = mode;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
    }

    @Override
    public final void onClick(View view) {
        FrameLayout button = this.button;
        Function0 onBack = this.onBack;
        Function0 onSubmit = this.onSubmit;
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Mode 2 calls onBack, and every other mode value calls onSubmit.
        if (this.mode == 2) {
            onBack.invoke();
        } else {
            onSubmit.invoke();
        }
    }
}
