/*
 * Base listener for API results that may name an IApiRecycler. SoftApiCallback.wrap reads that
 * recycler to register its wrapper, so the recycler can later cut off delivery.
 */
package com.cylerix.core.api.core.listener;

import com.cylerix.core.api.core.module.recycler.IApiRecycler;

/**
 * Desc: Callback
 **/

public abstract class ApiCallback<T>
{
    public IApiRecycler recycler;

    public ApiCallback(IApiRecycler recycler)
    {
        this.recycler = recycler;
    }

    /**
     * may callback in asynchronous thread
     */
    public abstract void onResult(int code, T result);

    public IApiRecycler getRecycler()
    {
        return recycler;
    }
}
