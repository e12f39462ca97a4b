/*
 * Holds an ApiCallback and its recycler so that delivery can be cancelled. deliver posts an
 * ApiCallable to the UI thread. Whichever of detach or release runs first decides whether the
 * callback is still there when that callable runs.
 */
package com.cylerix.core.api.core.module.recycler;

import com.cylerix.core.api.core.listener.ApiCallback;

import bolts.Task;

public class SoftApiCallback<T>
{
    public ApiCallback<T> callback = null;
    public IApiRecycler recycler;


    public SoftApiCallback(ApiCallback<T> callback, IApiRecycler recycler)
    {
        this.callback = callback;
        this.recycler = recycler;
    }

    public static <T> SoftApiCallback<T> wrap(ApiCallback<T> callback)
    {
        // Returns null for a null callback, so callers must check before use.
        SoftApiCallback softCallback = null;
        if (callback != null)
        {
            IApiRecycler recycler = callback.getRecycler();
            softCallback = new SoftApiCallback<T>(callback, recycler);
            if (recycler != null)
            {
                recycler.add(softCallback);
            }
        }
        return softCallback;
    }

    public void deliver(int code, T result)
    {
        post(new ApiCallable<>(this, code, result));
    }

    public void post(ApiCallable<T> callable)
    {
        if(callable != null)
            Task.call(callable, Task.UI_THREAD_EXECUTOR);
        else
            detach();
    }

    public ApiCallback<T> detach()
    {
        // Unregistering happens only while both fields are set. Repeated detach calls therefore do
        // no harm, and each returns null after the first.
        if (recycler != null && callback != null)
        {
            recycler.remove(this);
            recycler = null;
        }
        ApiCallback<T> ret = callback;
        callback = null;
        return ret;
    }

    public void release()
    {
        callback = null;
        recycler = null;
    }

}
