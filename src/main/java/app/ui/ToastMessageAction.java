package app.ui;

import com.jalveno.client.MainActivity;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Three-argument callback that hands a flag, a number and a message to ResultMessageTask on the
 * activity's main handler.
 */
public final class ToastMessageAction extends Lambda implements k2.q_2 {
    public final MainActivity activity;

    public ToastMessageAction(MainActivity mainActivity) {
        super(3);
        this.activity = mainActivity;
    }

    @Override // k2.q_2
    public final Object i(Serializable serializable, Object obj, Object obj2) {
        // Argument order is (number, flag, message), and the message must be non-null.
        boolean flag = ((Boolean) obj).booleanValue();
        int number = ((Number) serializable).intValue();
        String message = (String) obj2;
        Intrinsics.checkNotNullParameter(message, "msg");
        MainActivity mainActivity = this.activity;
        // The message is posted rather than handled here, so it runs on the main handler's thread.
        mainActivity.mainHandler.post(new ResultMessageTask(mainActivity, flag, number, message));
        return Unit.INSTANCE;
    }
}
