/*
 * Shifts the project's timed data to follow a clip that changed position, then hands the view
 * refresh to MoveClipUiTask on the UI thread. It reads the listener's press start and offset and
 * the current scene's range.
 */
package com.pelvovik.activity;

import lib.editor.task.BackgroundTask;

public class MoveClipTask implements BackgroundTask {

    public final EditThumbNailListener listener;
    /**
     * from and to only set the direction of the move.
     */
    public final int from;
    public final int to;

    public MoveClipTask(EditThumbNailListener listener, int from, int to) {
        this.listener = listener;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        synchronized (this) {
            int[] range = listener.editActivity.getSceneRange(EditActivity.getSceneIndex(listener.editActivity));
            EditActivity.setScrollPosition(listener.editActivity, range[0] + 50 + listener.pressTimeOffset);
            int duration = range[1] - range[0];
            int startTimeGap = 0;
            // E.g. pressStartTime 2000 and new range [5000, 7000] give moveData(2000, 4000, 3000,
            // 5000, 2000, 2000); moving back from 5000 to [1000, 3000] gives (5000, 7000, -4000,
            // 7000, 3000, -2000).
            if (from < to) {
                startTimeGap = listener.pressStartTime;
                int timeOffset = range[0] - startTimeGap;
                listener.editActivity.projectModel.moveData(startTimeGap, startTimeGap + duration, timeOffset,
                        range[0], startTimeGap, duration);
            } else {
                startTimeGap = listener.pressStartTime;
                int timeOffset = range[0] - startTimeGap;
                listener.editActivity.projectModel.moveData(startTimeGap, startTimeGap + duration, timeOffset,
                        startTimeGap + duration, range[1], -duration);
            }
            listener.editActivity.runOnUiThread(new MoveClipUiTask(this));
        }
    }
}
