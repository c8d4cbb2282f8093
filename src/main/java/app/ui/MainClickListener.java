/*
 * Click handler whose mode, set at construction, picks one MainActivity action. Mode 0 shows the
 * gate screen as "checking" and starts MainActivityTask 17 on a new thread. Mode 1 and any
 * unlisted mode open Telegram, 2 goes to settings, and 3 toggles day/night.
 */
package app.ui;

import android.view.View;

import com.jalveno.client.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        switch (mode) {
            case 0: {
                mainActivity.showGateScreen("checking");
                new Thread(new MainActivityTask(mainActivity, 17)).start();
                return;
            }
            case 1: {
                mainActivity.openTelegram();
                return;
            }
            case 2: {
                mainActivity.gotoSettings();
                return;
            }
            case 3: {
                mainActivity.toggleDayNight();
                return;
            }
            default: {
                mainActivity.openTelegram();
                return;
            }
        }
    }

}
