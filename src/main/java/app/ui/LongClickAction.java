/*
 * Runs an action on a long press of the button after giving long-press haptic feedback, and
 * reports the event as handled.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LongClickAction implements View.OnLongClickListener {
    public final FrameLayout button;
    public final Function0 action;

    public LongClickAction(FrameLayout button, Function0 action) {
        this.button = button;
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View view) {
        FrameLayout button = this.button;
        Function0 action = this.action;
        Intrinsics.checkNotNullParameter(button, "$b");
        button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        action.invoke();
        // Returning true consumes the long press, so the view does not also treat it as a click.
        return true;
    }
}
