package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LongClickAction implements View.OnLongClickListener {
    public final FrameLayout view;
    public final Function0 action;

    public LongClickAction(FrameLayout layout, Function0 action) {
        view = layout;
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View view) {
        FrameLayout button = this.view;
        Function0 longAction = this.action;
        // Only the button is checked, so a null action fails at invoke, after the haptic feedback.
        Intrinsics.checkNotNullParameter(button, "$b");
        button.performHapticFeedback(0);
        longAction.invoke();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
