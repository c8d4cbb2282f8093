/*
 * Dialog button listener that runs a stored action and then dismisses the dialog. If the action
 * throws, the dismiss never runs.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Function0 action;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.action.invoke();
        dialog.dismiss();
    }

    public DialogConfirmListener(Function0 action) {
        this.action = action;
    }
}
