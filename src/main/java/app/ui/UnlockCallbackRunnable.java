/*
 * Dismisses the lock screen and then runs the captured callback. Both branches take the same two
 * steps in the same order.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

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
                Function0 onUnlock = this.callback;
                Intrinsics.checkNotNullParameter(onUnlock, "$onUnlock");
                // Dismissed before the callback, so the callback runs with the lock screen already
                // gone.
                LockScreen.dismiss();
                onUnlock.invoke();
                return;
            default:
                Function0 onOk = this.callback;
                Intrinsics.checkNotNullParameter(onOk, "$onOk");
                LockScreen.dismiss();
                onOk.invoke();
                return;
        }
    }
}
