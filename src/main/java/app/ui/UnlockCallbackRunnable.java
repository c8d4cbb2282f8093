package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Both modes dismiss the lock screen and then run the callback.
 */
public final class UnlockCallbackRunnable implements Runnable {
    public final int mode;
    public final Function0 callback;

    public UnlockCallbackRunnable(Function0 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The lock screen is dismissed first, so the callback runs with it already gone.
                LockScreen.dismiss();
                this.callback.invoke();
                return;
            default:
                LockScreen.dismiss();
                this.callback.invoke();
                return;
        }
    }
}
