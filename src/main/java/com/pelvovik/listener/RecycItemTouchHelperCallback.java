/*
 * Maps a RecyclerView's layout and two flags to drag and swipe directions for ItemTouchHelper.
 * Moves, swipes, selection changes and view clears are forwarded to an optional ItemTouchListener.
 * With no listener, long-press drag and swipe are both off, while moves are accepted.
 */
package com.pelvovik.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.common.listener.ItemTouchListener;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public ItemTouchListener listener;
    /**
     * Chooses the drag axis for non-grid lists. Swipes, when enabled, run across that axis.
     */
    public boolean horizontal;
    public boolean swipeEnabled;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // Grids are checked first, so drags go in all four directions and swipes stay off whatever
        // the two flags say.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //网格拖动排序
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (!horizontal) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // In a vertical list items are dragged up and down and swiped sideways, and only when
            // swipeEnabled is set.
            swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing moves between different view types keeps an item from swapping places with a
        // row of another kind.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return listener != null ? listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition()) : true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return listener == null ? false : listener.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Requires a listener and swipeEnabled, and then lets the listener decide.
        // getMovementFlags already gives no swipe directions when swipeEnabled is false.
        return listener != null && swipeEnabled ? listener.isItemViewSwipeEnabled() : false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The base handling runs before the listener sees the change.
        super.onSelectedChanged(viewHolder, actionState);
        if (listener != null) {
            listener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class restores the released view first, and the listener is told afterwards.
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onClearView(viewHolder);
        }
    }
}
