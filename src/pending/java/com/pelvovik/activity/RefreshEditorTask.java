/*
 * Calls EditActivity.onExportFinished on the thumbnail listener's activity when run, with no other
 * work of its own.
 */
package com.pelvovik.activity;

import lib.editor.task.BackgroundTask;

public class RefreshEditorTask implements BackgroundTask {
    public final EditThumbNailListener listener;

    public RefreshEditorTask(EditThumbNailListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EditActivity.onExportFinished(listener.editActivity);
    }
}
