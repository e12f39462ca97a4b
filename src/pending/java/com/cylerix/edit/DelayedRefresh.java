package com.cylerix.edit;

import p.d.z.g_2;

/**
 * Ignores the emitted value and seeks the activity back to its current position.
 */
public class DelayedRefresh implements g_2<Long>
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
