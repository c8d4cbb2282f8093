/*
 * Runnable for refreshes on two schedules. Each run starts a MainActivityTask on a new thread,
 * then either calls scheduleFreeRefresh (kind 0) or reposts itself to the main handler after 45000
 * ms (any other kind).
 */
package app.ui;

import com.jalveno.client.MainActivity;

public final class PollTask implements Runnable {

    // 0: one refresh followed by scheduleFreeRefresh, otherwise repeats every 45 s
    public final int kind;

    public final MainActivity activity;

    public PollTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                new Thread(new MainActivityTask(mainActivity, 18)).start();
                mainActivity.scheduleFreeRefresh();
                break;
            default:
                MainActivity pollingActivity = this.activity;
                new Thread(new MainActivityTask(pollingActivity, 19)).start();
                // Posting this same instance keeps the loop going; the repost happens right after
                // the thread starts, without waiting for the refresh to finish.
                pollingActivity.mainHandler().postDelayed(this, 45000L);
                break;
        }
    }
}
