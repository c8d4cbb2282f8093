/*
 * Success listener for a Play services Task that hands the task result to a stored one-argument
 * callback. Every kind takes the same path.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ConsumerAdapter implements OnSuccessListener {
    public final int kind;
    public final Function1 callback;

    public ConsumerAdapter(Lambda lambda, int kind) {
        this.kind = kind;
        // The cast throws ClassCastException if the given lambda does not implement Function1.
        this.callback = (Function1) lambda;
    }

    @Override
    public final void onSuccess(Object result) {
        Function1 callback = this.callback;
        switch (this.kind) {
            case 0:
                callback.invoke(result);
                return;
            default:
                callback.invoke(result);
                return;
        }
    }
}
