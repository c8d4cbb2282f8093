/*
 * Two-step subscription import. The (url, helper) constructor makes kind 0, which fetches text
 * from the URL on whichever thread runs it and posts a kind-1 task with the body to the main
 * handler. Kind 1 hands that body to the activity's addFromText. A fetch failure instead posts a
 * DispatchingRunnable with code 11 and the error.
 */
package app.ui;

import app.vex.bg.DispatchingRunnable;
import com.jalveno.client.MainActivity;

public final class SubscriptionFetchTask implements Runnable {

    // 0: fetch the URL held in text, 1: add the fetched body held in text
    public final int kind;

    public final DialogHelper helper;

    public final String text;

    /**
     * Argument order picks the kind: (helper, String) is the add step, and (String, helper) is the
     * fetch step.
     */
    public SubscriptionFetchTask(DialogHelper helper, String body) {
        this.kind = 1;
        this.helper = helper;
        this.text = body;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String url = this.text;
                DialogHelper helper = this.helper;
                MainActivity activity = helper.activity;
                try {
                    String body = ProxyUtils.fetchText(url);
                    activity.mainHandler().post(new SubscriptionFetchTask(helper, body));
                    // These breaks keep kind 0 from falling through into the add step.
                    break;
                } catch (Throwable th) {
                    activity.mainHandler().post(new DispatchingRunnable(helper, 11, th));
                    break;
                }
            default:
                this.helper.activity.addFromText(this.text);
                break;
        }
    }

    public SubscriptionFetchTask(String url, DialogHelper helper) {
        this.kind = 0;
        this.text = url;
        this.helper = helper;
    }
}
