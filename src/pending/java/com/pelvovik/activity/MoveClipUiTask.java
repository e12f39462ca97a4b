/*
 * Finishes a clip move on the UI thread: updates views, saves a draft, seeks to the scroll
 * position MoveClipTask set, then hides loading.
 */
package com.pelvovik.activity;

import lib.editor.utils.LoadingHelper;

public class MoveClipUiTask implements Runnable {
    public final MoveClipTask task;

    public MoveClipUiTask(MoveClipTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.editActivity.updateViews(false, false);
        task.listener.onSaveDraft(1);
        task.listener.editActivity.seekAndScroll(EditActivity.getScrollPosition(task.listener.editActivity), false);
        LoadingHelper.hide();
    }
}
