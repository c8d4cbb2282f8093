package app.ui;

import android.view.View;

/**
 * One listener class serves two buttons on SpeedStatsPage. Action 0 starts an internet test; any
 * other value shows error details.
 */
public final class ErrorActionListener implements View.OnClickListener {
    public final int action;
    public final SpeedStatsPage owner;

    public ErrorActionListener(SpeedStatsPage owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.owner.activity.testInternetNow();
                break;
            }
            default: {
                this.owner.activity.showErrDetails();
                break;
            }
        }
    }
}
