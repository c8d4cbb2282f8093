package app.ui;

import com.jalveno.client.MainActivity;

/**
 * Kind 0 adds servers from the text. Any other kind shows the text as status, and the list is
 * refreshed only while the servers UI state is 1.
 */
public final class UiMessageTask implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    @Override
    public final void run() {
        String str = this.text;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                mainActivity.addFromText(str);
                return;
            default:
                mainActivity.getServersUi().setProgressText(str);
                if (mainActivity.getServersUi().tabIndex == 1) {
                    mainActivity.getServersUi().refreshList();
                    return;
                }
                return;
        }
    }

    public UiMessageTask(MainActivity mainActivity, String str, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.text = str;
    }
}
