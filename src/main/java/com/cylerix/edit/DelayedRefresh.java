/*
 * Timer callback that re-seeks the preview to its current position; it ignores the tick value, and
 * updateLayout schedules it after 600 ms.
 */
package com.cylerix.edit;

import io.reactivex.functions.Consumer;

public class DelayedRefresh implements Consumer<Long>
{
    public final EditMenuListener menuListener;
    
    public DelayedRefresh(final EditMenuListener menuListener) {
        this.menuListener = menuListener;
    }
    
    @Override
    public void accept(final Long n) throws Exception {
        this.menuListener.editActivity.seekToCurrentPosition();
    }
}
