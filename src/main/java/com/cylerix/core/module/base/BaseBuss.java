/*
 * Keeps a list of listeners for a business module with no duplicates and sends callbacks to them
 * on the UI thread. Every method here locks on that list before reading or changing it.
 * notifyListeners passes a copy of the list to the callable and then runs it through bolts Task.
 * release runs the base release first and then empties the list.
 */
package com.cylerix.core.module.base;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.task.ListenerCallable;

import java.util.ArrayList;
import java.util.Collection;

import bolts.Task;

/**
 * 业务模块的基类
 *
 */
public abstract class BaseBuss<T extends BussJNIListener, CS extends BaseModuleService>
        extends BaseModule<CS> {
    public final ArrayList<T> listeners = new ArrayList<>(5);

    @Override
    public void release() {
        super.release();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void addListener(T listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // lastIndexOf compares with equals, so a listener equal to one already in the list is
            // ignored rather than added a second time.
            int index = listeners.lastIndexOf(listener);
            if (index == -1) {
                listeners.add(listener);
            }
        }
    }

    public void notifyListeners(ListenerCallable<T> callable) {
        if (callable == null) {
            return;
        }
        // Works on a copy, so listeners added or removed while the callable runs on the UI thread
        // do not change what it iterates. Nothing is posted when the copy is empty.
        Collection<T> list = getListeners();
        if (list != null && list.size() > 0) {
            callable.setListeners(list);
            Task.call(callable, Task.UI_THREAD_EXECUTOR);
        }
    }

    public Collection<T> getListeners() {
        synchronized (listeners) {
            // The copy is taken under the lock so that it never sees a half-finished add or
            // remove.
            return (new ArrayList<T>(listeners));
        }
    }

    public void removeListener(BussJNIListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
