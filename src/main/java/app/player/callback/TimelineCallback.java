/*
 * Exposes timeline state (selection, title, Scene, running flag) and receives item updates,
 * removals, visibility changes, item lists by id, sorting events and the ISortApi sorter to use.
 */
package app.player.callback;

import com.cylerix.core.models.media.Scene;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

public interface TimelineCallback {
    boolean isSelected(int id);

    void setSorter(ISortApi sorter);

    void onItemUpdated(int id, Object object, String source);

    void onItemRemoved(int id);

    Object getSelection();

    void setItemVisible(int id, boolean isVisible);

    String getTitle();

    Scene getScene();

    boolean isRunning();

    void setItems(int id, ArrayList items);

    void onItemSorted(int position, Object moveCallback, ISortApi api, boolean type);
}
