/*
 * Callable that calls the abstract onListener for each listener in the collection set on it.
 * Before the loop it asks CoreTask.getTypeArgument for this class's first type argument; when that
 * returns null, every non-null listener is called. Exceptions go to ACRA and the log, and are
 * rethrown only once StartupFlags.initialized is true.
 */
package com.cylerix.core.task;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.utils.MLogHelper;

import java.util.Collection;
import java.util.concurrent.Callable;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

import org.acra.ACRA;

public abstract class ListenerCallable<T extends BussJNIListener> implements Callable<Void> {

    public Collection<T> listeners;
    public abstract void onListener(T listener) throws Exception;



    @Override
    public Void call() throws Exception {
        try {
            if(listeners!=null) {
                Class<?> taskType = CoreTask.getTypeArgument(this, 0);
                for (T listener : listeners) {
                    // Null listeners and listeners that are not instances of the resolved type are
                    // skipped.
                    if (listener != null && (taskType == null || taskType.isInstance(listener))) {
                        onListener(listener);
                    }
                }
            }
        }catch(Exception e){
            // Before startup is initialized the exception is swallowed and call returns null;
            // listeners after the one that failed are not called.
            ACRA.getErrorReporter().handleException(e, StartupFlags.initialized);
            UiLogger.logErrorWithTag("ListenerCallable", MLogHelper.safeMessage(e));
            if(StartupFlags.initialized){
                throw e;
            }
        }
        return null;
    }

    public void setListeners(Collection<T> listeners) {
        this.listeners = listeners;
    }

}
