/*
 * Runnable carrying a string. Kind 0 imports it through MainActivity.addFromText, and any other
 * kind shows it as the servers screen's progress text.
 */
package app.ui;

import com.jalveno.client.MainActivity;

public final class UiMessageTask implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    @Override
    public final void run() {
        String text = this.text;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.addFromText(text);
                return;
            default:
                activity.getServersUi().setProgressText(text);
                // The list is refreshed only while the servers UI's tabIndex is 1.
                if (activity.getServersUi().tabIndex == 1) {
                    activity.getServersUi().refreshList();
                    return;
                }
                return;
        }
    }

    public UiMessageTask(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }
}
