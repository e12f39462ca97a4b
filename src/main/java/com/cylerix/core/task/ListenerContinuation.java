/*
 * Bolts continuation that passes a task's result to each matching listener through the abstract
 * onResult. shouldDispatch decides whether to dispatch and is true by default; onComplete runs
 * afterwards and is empty by default. The listener type comes from type argument index 1, because
 * index 0 is the task result type.
 */
package com.cylerix.core.task;

import com.cylerix.core.listener.BussJNIListener;

import java.util.Collection;

import bolts.Continuation;
import bolts.Task;

import app.editor.log.StartupFlags;

import org.acra.ACRA;

public abstract class ListenerContinuation<TTaskResult, T extends BussJNIListener> implements Continuation<TTaskResult, Void> {

    public Collection<T> listeners;
    public boolean logFailures;

    public abstract void onResult(TTaskResult result, T listener) throws Exception;


    @Override
    public Void then(Task<TTaskResult> task) throws Exception {
        // With logFailures set, a task error is reported to ACRA before any dispatch, whether or
        // not listeners exist.
        if(logFailures && task.getError() != null){
            ACRA.getErrorReporter().handleException(task.getError(), StartupFlags.initialized);
        }
        try {
            if(listeners!=null) {
                if (shouldDispatch(task)) {
                    Class<?> taskType = CoreTask.getTypeArgument(this, 1);
                    for (T listener : listeners) {
                        if (listener != null && (taskType == null || taskType.isInstance(listener))) {
                            onResult(task.getResult(), listener);
                        }
                    }
                }
            }
            // onComplete runs even when listeners is null or dispatch was vetoed, but not after
            // onResult throws.
            onComplete(task);
        }catch(Exception e){
            // Exceptions are reported and swallowed, so the continuation always returns null and
            // never fails the next task.
            ACRA.getErrorReporter().handleException(e, StartupFlags.initialized);
        }
        return null;
    }

    public boolean shouldDispatch(Task<TTaskResult> task){
        return true;
    }

    public void onComplete(Task<TTaskResult> task){

    }

}
