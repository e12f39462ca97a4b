/*
 * On each accept call, ignores the Long it is given and asks the listener's edit activity to reset
 * its zoom if needed.
 */
package com.pelvovik.activity;

import m.d.z.g;

public class DelayedRefreshConsumer implements g<Long> {
    public final EditTimelineListener listener;

    public DelayedRefreshConsumer(EditTimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        listener.editActivity.resetZoomIfNeeded();
    }
}
