/*
 * Tracks live SoftApiCallback wrappers in a map keyed by the wrappers themselves, so that
 * recycleAll can cut off every pending delivery at once. Wrappers call add when they are wrapped
 * and remove when they are detached.
 */
package com.cylerix.core.api.core.module.recycler;

import androidx.collection.ArrayMap;

import java.util.Collection;

/**
 * Desc: default recycler
 **/

public class DefaultApiRecycler implements IApiRecycler
{
    public volatile ArrayMap<SoftApiCallback, SoftApiCallback> callbacks;

    public DefaultApiRecycler()
    {
    }

    @Override
    public void add(SoftApiCallback callback)
    {
        if (callbacks == null)
        {
            callbacks = new ArrayMap<>();
        }
        synchronized (callbacks)
        {
            callbacks.put(callback, callback);
        }
    }

    @Override
    public void remove(SoftApiCallback callback)
    {
        if (callbacks != null)
        {
            synchronized (callbacks)
            {
                callbacks.remove(callback);
            }
        }
    }

    public void recycleAll()
    {
        if (callbacks != null)
        {
            synchronized (callbacks)
            {
                Collection<SoftApiCallback> values = callbacks.values();
                for (SoftApiCallback callback : values)
                {
                    // release is used rather than detach because detach calls remove, which would
                    // change the map during this iteration. Clearing afterwards drops every entry
                    // at once.
                    callback.release();
                }
                callbacks.clear();
            }
        }
    }
}
