/*
 * Click listener that runs a stored no-argument action when a view is tapped. The kind fixed at
 * construction picks the branch, and kind 0 and any unknown kind behave alike.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public ActionClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    /**
     * Kinds 1 and 2 call LockScreen.dismiss() before running the action. All other kinds just run
     * it.
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                action.invoke();
                return;
            case 1:
                // The action starts only after LockScreen.dismiss() has returned.
                LockScreen.dismiss();
                action.invoke();
                return;
            case 2:
                LockScreen.dismiss();
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
