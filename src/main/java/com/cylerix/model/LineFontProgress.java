package com.cylerix.model;

import com.cylerix.view.CircularProgressView;

/**
 * Download progress of a font or text style, with the id of its download task.
 */
public class LineFontProgress extends LineProgress {
    public final String taskId;

    public LineFontProgress(int position, int progress, CircularProgressView progressView, String taskId) {
        super(position, progress, progressView);
        this.taskId = taskId;
    }
}
