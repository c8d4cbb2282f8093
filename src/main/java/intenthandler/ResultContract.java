package intenthandler;

import android.content.Context;
import android.content.Intent;

import results.SynchronousResult;

import runtime.Preconditions;

public abstract class ResultContract {
    public abstract Object parseResult(Intent intent, int resultCode);

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Preconditions.checkParameterIsNotNull(context, "context");
        return null;
    }

    public abstract Intent createIntent(Context context, Object input);
}
