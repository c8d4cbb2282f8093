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
        switch (this.kind) {
            case 0:
                this.activity.addFromText(this.text);
                return;
            default:
                this.activity.getServersUi().setProgressText(this.text);
                if (this.activity.getServersUi().tabIndex == 1) {
                    this.activity.getServersUi().refreshList();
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
