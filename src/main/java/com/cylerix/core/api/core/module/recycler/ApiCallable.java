/*
 * A Callable posted to the UI thread that carries one result code and value to the ApiCallback
 * held by a SoftApiCallback.
 */
package com.cylerix.core.api.core.module.recycler;

import com.cylerix.core.api.core.listener.ApiCallback;

import java.util.concurrent.Callable;

public class ApiCallable<T> implements Callable<Void>
{
    public SoftApiCallback<T> softCallback;
    public final int code;
    public final T value;

    public ApiCallable(SoftApiCallback<T> softCallback, int code, T result)
    {
        this.softCallback = softCallback;
        this.code = code;
        this.value = result;
    }

    @Override
    public Void call() throws Exception
    {
        if (softCallback != null)
        {
            // Detaching first takes the callback out and unregisters it. A second run, or a run
            // after release, therefore finds null and delivers nothing.
            ApiCallback<T> callback = softCallback.detach();
            if (callback != null)
            {
                deliver(callback);
            }
        }
        return null;
    }

    public void deliver(ApiCallback<T> callback) throws Exception
    {
        callback.onResult(code, value);
    }

}
