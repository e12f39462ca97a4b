/*
 * Shifts timeline data after a scene is dragged from one position to another, then saves and
 * reloads the preview. run reads the current scene's bounds, moves the scroll offset into that
 * scene and calls shiftAll with arguments chosen by drag direction. It then hands saveAndRefresh
 * to the UI thread, which saves a draft and reloads the video. The reload gets a
 * SaveAndReseekRunnable that re-seeks to the scroll offset set in run and dismisses the progress
 * dialog.
 */
package com.cylerix.edit;

import app.editor.host.Task2;

public class ClipAdjustTask implements Task2
{
    public final TimelineListener timelineListener;
    public final int fromPosition;
    public final int toPosition;
    
    public ClipAdjustTask(final TimelineListener timelineListener, final int fromPosition, final int toPosition) {
        this.timelineListener = timelineListener;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }
    
    private void saveAndRefresh() {
        this.timelineListener.onSaveDraft(1);
        final EditActivity activity = this.timelineListener.editActivity;
        // The reload keeps the scroll offset set in run, so SaveAndReseekRunnable can re-seek to
        // the same spot afterwards.
        activity.loadVideo(false, new SaveAndReseekRunnable(this), EditActivity.getScrollOffset(activity));
    }
    
    @Override
    public void run() {
        synchronized (this) {
            final EditActivity activity = this.timelineListener.editActivity;
            final int[] sceneBounds = activity.getSceneBounds(EditActivity.getCurrentSceneIndex(activity));
            // The scroll offset lands 50 past the scene start plus the press offset; for example,
            // a start of 4000 and a pressOffset of 20 give 4070.
            EditActivity.setScrollOffset(this.timelineListener.editActivity, sceneBounds[0] + 50 + this.timelineListener.pressOffset);
            // sceneLength is the scene length. For example, bounds 4000–6000 give sceneLength = 2000.
            final int sceneLength = sceneBounds[1] - sceneBounds[0];
            // The shift sign depends on the drag direction: +sceneLength for a move toward later positions
            // and -sceneLength otherwise.
            if (this.fromPosition < this.toPosition) {
                final TimelineListener timelineListener = this.timelineListener;
                final int itemStartTime = timelineListener.itemStartTime;
                timelineListener.editActivity.editDataManager.shiftAll(itemStartTime, itemStartTime + sceneLength, sceneBounds[0] - itemStartTime, sceneBounds[0], itemStartTime, sceneLength);
            }
            else {
                final TimelineListener timelineListener = this.timelineListener;
                final int itemStartTime = timelineListener.itemStartTime;
                timelineListener.editActivity.editDataManager.shiftAll(itemStartTime, itemStartTime + sceneLength, sceneBounds[0] - itemStartTime, itemStartTime + sceneLength, sceneBounds[1], -sceneLength);
            }
            // Saving and reloading touch views, so they run on the UI thread after the data shift
            // has finished inside the synchronized block.
            this.timelineListener.editActivity.runOnUiThread(() -> saveAndRefresh());
        }
    }
}
