/*
 * When run, seeks and scrolls the activity to its stored scroll position; onSwitchTrack posts it
 * after inserting a scene.
 */
package com.pelvovik.activity;

public class ScrollToCurrentRunnable implements Runnable {
    public final EditTimelineListener listener;

    public ScrollToCurrentRunnable(EditTimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.editActivity.seekAndScroll(EditActivity.getScrollPosition(listener.editActivity), false);
    }
}
