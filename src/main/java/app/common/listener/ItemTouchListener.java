package app.common.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives the drag and swipe events of a list item.
 */
public interface ItemTouchListener {

    /**
     * Returns whether the items were moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    boolean isLongPressDragEnabled();

    boolean isItemViewSwipeEnabled();

    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    void onClearView(RecyclerView.ViewHolder viewHolder);
}
