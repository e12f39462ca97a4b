package com.cylerix.model;

import android.view.View;

import com.cylerix.view.CircularProgressView;

/**
 * Download progress (0..100) of one list item at a position, with the ring that shows it while
 * the item is on screen.
 */
public class LineProgress {
    private final int position;
    private int progress;
    private final CircularProgressView progressView;

    public LineProgress(int position, int progress, CircularProgressView progressView) {
        this.position = position;
        this.progress = progress;
        this.progressView = progressView;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the progress and draws it on the ring; false when the ring is not on screen, so
     * the caller refreshes the item instead.
     */
    public boolean setProgress(int progress) {
        this.progress = progress;
        if (progressView == null || !progressView.isShown()) {
            return false;
        }
        progressView.setProgress(progress);
        return true;
    }

    public boolean setProgress2(int progress) {
        return setProgress(progress);
    }

    /**
     * Stores the progress and shows it on the ring whether or not it is on screen.
     */
    public void setProgressInt(int progress) {
        this.progress = progress;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
        }
    }
}
