package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

/**
 * Plays haptic feedback on every click, before either callback runs, then routes the click by
 * step.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final FrameLayout button;
    public final int step;
    public final Function0 onBack;
    public final Function0 onSubmit;

    public ButtonClickListener(FrameLayout button, int step, Function0 onBack, Function0 onSubmit) {
        this.button = button;
        this.step = step;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FrameLayout frameLayout = this.button;
        Function0 back = this.onBack;
        Function0 submit = this.onSubmit;
        frameLayout.performHapticFeedback(1);
        // Step 2 calls onBack, and every other step value calls onSubmit.
        if (this.step == 2) {
            back.invoke();
        } else {
            submit.invoke();
        }
    }
}
