package app.ui;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Plays haptic feedback on every click, before either callback runs, then routes the click by
 * step.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final FrameLayout button;
    public final int step;
    public final k2.a_2 onBack;
    public final k2.a_2 onSubmit;

    public ButtonClickListener(FrameLayout button, int step, k2.a_2 onBack, k2.a_2 onSubmit) {
        this.button = button;
        this.step = step;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FrameLayout frameLayout = this.button;
        k2.a_2 back = this.onBack;
        k2.a_2 submit = this.onSubmit;
        frameLayout.performHapticFeedback(1);
        // Step 2 calls onBack, and every other step value calls onSubmit.
        if (this.step == 2) {
            back.invoke();
        } else {
            submit.invoke();
        }
    }
}
