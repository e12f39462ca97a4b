/*
 * Base for a background job: call computes a result and then delivers it to onResult on the UI
 * thread through a bolts Task. Any exception thrown from onResult is sent to the ACRA error
 * reporter instead of propagating. Callers set param and handler before the callable runs.
 * Subclasses implement doInBackground and may override onResult.
 */
package com.cylerix.core.thread;

import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import app.editor.log.StartupFlags;

import org.acra.ACRA;

public abstract class AsyncCallable<PARAM, Next, Result> implements Callable<Boolean> {
    public PARAM param;
    public CancellationToken handler;

    public abstract Result doInBackground(PARAM param);

    /**
     * Runs the callable on the UI thread executor under the given cancellation token. An error
     * from the resulting task is reported rather than rethrown.
     */
    public static void runSafely(final Callable<Void> callable, final CancellationToken onExceptionListener) {
        Task.call(callable, Task.UI_THREAD_EXECUTOR, onExceptionListener).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Exception exception = task.getError();
                if (exception != null) {
                    ACRA.getErrorReporter().handleException(exception, StartupFlags.initialized);
                }
                return null;
            }
        });
    }

    @Override
    public Boolean call() {
        // doInBackground runs on whichever thread invokes call; only onResult moves to the UI
        // thread. call returns true once delivery is queued, whatever the result.
        Result result = doInBackground(param);
        postResult(result);
        return true;
    }

    public final void postResult(final Result result) {
        runSafely(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                onResult(result);
                return null;
            }
        }, handler);
    }

    public void onProgress(Next progress) {
    }

    public void onResult(Result result) {
    }
}
