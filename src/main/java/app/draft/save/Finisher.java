/*
 * Completes SaveTask's full save as the task the host runs after its saveDraft. It inserts the
 * current draft when SaveTask created it and updates it otherwise, then lets submitSave run again
 * and calls onSaveFinished with cmd 0.
 */
package app.draft.save;

import draft.cache.DraftStore;
import app.editor.controller.EditDataHandler;
import app.media.ScreenConfig;

class Finisher implements Runnable {
    private final SaveTask task;
    private final boolean newDraft;
    private final EditDataHandler handler;

    Finisher(SaveTask task, boolean newDraft, EditDataHandler handler) {
        this.task = task;
        this.newDraft = newDraft;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Nothing is stored or reported when the draft has been cleared since SaveTask ran.
        if (task.manager.getDraft() == null) {
            return;
        }

        task.manager.getDraft().setScreenConfig(ScreenConfig.screenWidth);
        task.manager.getDraft().prepareSave();
        DraftStore.getInstance().init(task.manager.getContext());
        if (newDraft) {
            task.manager.getDraft().setDirty(handler.isDirty());
            task.manager.saveDraft(task.manager.getDraft());
        } else {
            task.manager.saveDraftSync(task.manager.getDraft());
        }

        task.manager.setPaused(false);
        task.manager.getHost().onSaveFinished(0, task.immediate, task.notifyUser);
    }
}
