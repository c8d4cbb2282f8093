package app.ui;

import android.view.View;

import com.jalveno.client.MainActivity;

/**
 * One listener serves several buttons, and mode picks the action. Unknown modes open Telegram, as
 * mode 1 does.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // The gate screen appears before the check starts, and the check runs on its own
                // thread, off the main thread.
                activity.showGateScreen("checking");
                new Thread(new MainActivityTask(activity, 17)).start();
                return;
            }
            case 1: {
                activity.openTelegram();
                return;
            }
            case 2: {
                activity.gotoSettings();
                return;
            }
            case 3: {
                activity.toggleDayNight();
                return;
            }
            default: {
                activity.openTelegram();
                return;
            }
        }
    }

}
