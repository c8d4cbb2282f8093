package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Listener for internet-test results: hands the ok flag, the time in ms and the message to
 * ServerTask mode 1 (MainActivity.onNetResult) on the activity's main handler.
 */
public final class NetTestResultAction extends Lambda implements Function3 {
    public final MainActivity activity;

    public NetTestResultAction(MainActivity activity) {
        super(3);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object msArg, Object okArg, Object msgArg) {
        // Argument order is (ms, ok, msg), and the message must be non-null.
        boolean ok = ((Boolean) okArg).booleanValue();
        int ms = ((Number) msArg).intValue();
        String message = (String) msgArg;
        Intrinsics.checkNotNullParameter(message, "msg");
        MainActivity activity = this.activity;
        // The message is posted rather than handled here, so it runs on the main handler's thread.
        activity.mainHandler().post(new ServerTask(activity, ok, ms, message));
        return Unit.INSTANCE;
    }
}
