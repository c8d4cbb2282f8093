package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

public final class LongClickAction implements View.OnLongClickListener {
    public final FrameLayout button;
    public final Function0 action;

    public LongClickAction(FrameLayout button, Function0 action) {
        this.button = button;
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View view) {
        button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        action.invoke();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
