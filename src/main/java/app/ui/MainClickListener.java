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

    public MainClickListener(MainActivity a, int mode) {
        this.mode = mode;
        this.activity = a;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        switch (mode) {
            case 0: {
                // The gate screen appears before the check starts, and the check runs on its own
                // thread, off the main thread.
                a.showGateScreen("checking");
                new Thread(new MainActivityTask(a, 17)).start();
                return;
            }
            case 1: {
                a.openTelegram();
                return;
            }
            case 2: {
                a.gotoSettings();
                return;
            }
            case 3: {
                a.toggleDayNight();
                return;
            }
            default: {
                a.openTelegram();
                return;
            }
        }
    }

}
