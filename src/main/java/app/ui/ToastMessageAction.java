package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Three-argument callback that hands a flag, a number and a message to ServerTask mode 1 on the
 * activity's main handler.
 */
public final class ToastMessageAction extends Lambda implements Function3 {
    public final MainActivity activity;

    public ToastMessageAction(MainActivity mainActivity) {
        super(3);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object serializable, Object obj, Object obj2) {
        // Argument order is (number, flag, message), and the message must be non-null.
        boolean flag = ((Boolean) obj).booleanValue();
        int number = ((Number) serializable).intValue();
        String message = (String) obj2;
        Intrinsics.checkNotNullParameter(message, "msg");
        MainActivity mainActivity = this.activity;
        // The message is posted rather than handled here, so it runs on the main handler's thread.
        mainActivity.mainHandler().post(new ServerTask(mainActivity, flag, number, message));
        return Unit.INSTANCE;
    }
}
