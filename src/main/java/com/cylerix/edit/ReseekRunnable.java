/*
 * Posted runnable that resets the clip state to the activity's scroll offset, used after
 * setPreviewMode moves an overlay clip into the main track.
 */
package com.cylerix.edit;

public class ReseekRunnable implements Runnable
{
    public final EditMenuListener menuListener;
    
    public ReseekRunnable(final EditMenuListener menuListener) {
        this.menuListener = menuListener;
    }
    
    @Override
    public void run() {
        final EditActivity activity = this.menuListener.editActivity;
        activity.setClipState(EditActivity.getScrollOffset(activity), false);
    }
}
