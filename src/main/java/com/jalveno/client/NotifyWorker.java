package com.jalveno.client;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import runtime.Preconditions;

import worker.WorkData;
import worker.WorkFailure;
import worker.WorkSuccess;
import worker.WorkResult;

public final class NotifyWorker extends CoroutineWorker {
    public NotifyWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
        Preconditions.checkParameterIsNotNull(ctx, "ctx");
        Preconditions.checkParameterIsNotNull(params, "params");
    }

    @Override
    public final WorkResult f() {
        try {
            Notifier.INSTANCE.fetchAndShow(this.I);
            return new WorkSuccess(WorkData.EMPTY);
        } catch (Throwable t) {
            return new WorkFailure();
        }
    }
}
