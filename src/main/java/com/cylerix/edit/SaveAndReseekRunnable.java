/*
 * Reload callback for ClipAdjustTask that resets the clip state to the scroll offset set during
 * the adjust, then dismisses the progress dialog.
 */
package com.cylerix.edit;

import app.media.DialogToastUtils;

public class SaveAndReseekRunnable implements Runnable
{
    public final ClipAdjustTask clipAdjustTask;
    
    public SaveAndReseekRunnable(final ClipAdjustTask clipAdjustTask) {
        this.clipAdjustTask = clipAdjustTask;
    }
    
    @Override
    public void run() {
        final EditActivity activity = this.clipAdjustTask.timelineListener.editActivity;
        activity.setClipState(EditActivity.getScrollOffset(activity), false);
        DialogToastUtils.dismissProgress();
    }
}
