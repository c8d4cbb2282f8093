/*
 * Background WorkManager job that asks Notifier to fetch and show notifications, using the
 * application context.
 */
package com.jalveno.client;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;

public final class NotifyWorker extends Worker {
    public NotifyWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override
    public final Result doWork() {
        // Any throwable is reported as failure rather than retry, so WorkManager does not retry
        // this run.
        try {
            Notifier.INSTANCE.fetchAndShow(getApplicationContext());
            return Result.success();
        } catch (Throwable t) {
            return Result.failure();
        }
    }
}
