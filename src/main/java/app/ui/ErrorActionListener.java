/*
 * Sends a click to one of two actions on the owning page's activity: a connection test or the
 * error-details view.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorActionListener implements View.OnClickListener {
    public final int action;
    public final SpeedStatsPage owner;

    public ErrorActionListener(SpeedStatsPage owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 runs the connection test, and every other value shows error details.
        switch (this.action) {
            case 0: {
                SpeedStatsPage page = this.owner;
                Intrinsics.checkNotNullParameter(page, "this$0");
                page.activity.testInternetNow();
                break;
            }
            default: {
                SpeedStatsPage page = this.owner;
                Intrinsics.checkNotNullParameter(page, "this$0");
                page.activity.showErrDetails();
                break;
            }
        }
    }
}
