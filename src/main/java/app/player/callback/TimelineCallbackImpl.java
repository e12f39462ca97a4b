/*
 * Default TimelineCallback: each mutator ignores its arguments and each query returns false or
 * null, so no id is ever selected and getSelection, getScene and getTitle all yield null.
 */
package app.player.callback;

import com.cylerix.core.models.media.Scene;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

public class TimelineCallbackImpl implements TimelineCallback {
    @Override
    public boolean isSelected(int id) {
        return false;
    }

    @Override
    public void setItems(int id, ArrayList items) {
    }

    /**
     * The parameter names here differ from the interface's; Java matches overrides by position and
     * type, so the override is unaffected.
     */
    @Override
    public void setSorter(ISortApi callback) {
    }

    @Override
    public void onItemUpdated(int id, Object newValue, String pasteText) {
    }

    @Override
    public Object getSelection() {
        return null;
    }

    @Override
    public void onItemRemoved(int id) {
    }

    @Override
    public void setItemVisible(int id, boolean visible) {
    }

    @Override
    public Scene getScene() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isRunning() {
        // Always false, so callers checking isRunning treat the timeline as idle.
        return false;
    }

    @Override
    public void onItemSorted(int position, Object moveCallback, ISortApi api, boolean type) {
    }
}
