package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Restores the main screen. Both kinds do the same work, except kind 0 also tries to auto-connect.
 */
public final class ActivityRefreshAction extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ActivityRefreshAction(MainActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Set before the screen is shown again, so it is in place when the later steps
                // run.
                activity.setRelockPending(true);
                activity.setContentView(activity.root);
                activity.applyThemeAll();
                activity.renderAll();
                activity.getHomeUi().refresh();
                // Runs last, after the views are set, themed, rendered and refreshed.
                activity.tryAutoConnect();
                return Unit.INSTANCE;
            // Same steps as kind 0 without the auto-connect attempt.
            default:
                activity.setRelockPending(true);
                activity.setContentView(activity.root);
                activity.applyThemeAll();
                activity.renderAll();
                activity.getHomeUi().refresh();
                return Unit.INSTANCE;
        }
    }
}
