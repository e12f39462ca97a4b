package com.cylerix.edit;

import app.editor.host.Task2;

/**
 * Moves timeline data after a scene has been dragged from fromPosition to toPosition.
 */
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
        activity.loadVideo(false, new SaveAndReseekRunnable(this), EditActivity.getScrollOffset(activity));
    }
    
    @Override
    public void run() {
        // This lock only serializes runs of this same task instance.
        synchronized (this) {
            final EditActivity activity = this.timelineListener.editActivity;
            final int[] sceneBounds = activity.getSceneBounds(EditActivity.getCurrentSceneIndex(activity));
            // The scroll offset is set 50 ms past the scene start, plus the press offset.
            EditActivity.setScrollOffset(this.timelineListener.editActivity, sceneBounds[0] + 50 + this.timelineListener.pressOffset);
            // n is the scene length. For example, bounds 4000–6000 give n = 2000.
            final int n = sceneBounds[1] - sceneBounds[0];
            // The shift sign depends on the drag direction: +n for a move toward later positions
            // and -n otherwise.
            if (this.fromPosition < this.toPosition) {
                final TimelineListener timelineListener = this.timelineListener;
                final int itemStartTime = timelineListener.itemStartTime;
                timelineListener.editActivity.editDataManager.shiftAll(itemStartTime, itemStartTime + n, sceneBounds[0] - itemStartTime, sceneBounds[0], itemStartTime, n);
            }
            else {
                final TimelineListener timelineListener2 = this.timelineListener;
                final int itemStartTime2 = timelineListener2.itemStartTime;
                timelineListener2.editActivity.editDataManager.shiftAll(itemStartTime2, itemStartTime2 + n, sceneBounds[0] - itemStartTime2, itemStartTime2 + n, sceneBounds[1], -n);
            }
            // The draft save and the video reload run on the UI thread.
            this.timelineListener.editActivity.runOnUiThread(() -> saveAndRefresh());
        }
    }
}
