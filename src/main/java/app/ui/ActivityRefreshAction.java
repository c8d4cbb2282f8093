/*
 * Zero-argument callback that puts the activity's root layout back as its content view and marks a
 * relock as pending. It then reapplies the theme, re-renders and refreshes the home screen UI.
 * Kind 0 also calls tryAutoConnect at the end, while every other kind stops after the refresh.
 */
package app.ui;

import android.widget.LinearLayout;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityRefreshAction extends Lambda implements Function0 {
    /**
     * Only 0 is special. Any other value takes the default branch, which runs the same steps
     * without auto-connect.
     */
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
                MainActivity mainActivity = this.activity;
                mainActivity.setRelockPending(true);
                LinearLayout root = mainActivity.root;
                // root must be assigned before invoke runs; a null root makes this throw an
                // uninitialized-property exception.
                if (root == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                mainActivity.setContentView(root);
                mainActivity.applyThemeAll();
                mainActivity.renderAll();
                mainActivity.getHomeUi().refresh();
                mainActivity.tryAutoConnect();
                return Unit.INSTANCE;
            default:
                MainActivity refreshedActivity = this.activity;
                refreshedActivity.setRelockPending(true);
                LinearLayout refreshedRoot = refreshedActivity.root;
                // The same precondition holds here: refreshedRoot must be set, or the
                // uninitialized-property check throws before anything is shown.
                if (refreshedRoot == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                refreshedActivity.setContentView(refreshedRoot);
                refreshedActivity.applyThemeAll();
                refreshedActivity.renderAll();
                refreshedActivity.getHomeUi().refresh();
                return Unit.INSTANCE;
        }
    }
}
