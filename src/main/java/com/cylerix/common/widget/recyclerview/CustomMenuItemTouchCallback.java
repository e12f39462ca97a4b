/*
 * Enables drag-to-reorder, never swipe, for RecyclerView items through ItemTouchHelper, and hands
 * moves and drop checks to a DragListener. The callback changes no data itself: reordering the
 * backing list and notifying the adapter are left to the listener's onItemMoved.
 */
package com.cylerix.common.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomMenuItemTouchCallback extends ItemTouchHelper.Callback {
    
    public DragListener listener;
    
    @Override
    public int getMovementFlags( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder ) {
        // In a grid, neighbours sit beside an item as well as above and below it, so grids can
        // drag in all four directions; any other layout manager gets only up and down.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager ?
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags turn swiping off, which is why onSwiped can stay empty.
        int swipeFlags = 0;
        return makeMovementFlags( dragFlags, swipeFlags );
    }
    
    @Override
    public boolean onMove( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target ) {
        if ( listener != null ) {
            // Positions are read at move time, so they reflect any moves already applied earlier
            // in the same drag.
            listener.onItemMoved( viewHolder.getAdapterPosition(), target.getAdapterPosition() );
        }
        // Returning true tells ItemTouchHelper the move happened, even when no listener is set.
        return true;
    }
    
    @Override
    public boolean isLongPressDragEnabled() {
        super.isLongPressDragEnabled();
        // Dragging starts on a long press of any item, whatever the superclass default is.
        return true;
    }
    
    @Override
    public boolean isItemViewSwipeEnabled() {
        super.isItemViewSwipeEnabled();
        return false;
    }
    
    @Override
    public void onSwiped( @NonNull RecyclerView.ViewHolder viewHolder, int direction ) {
    }
    
    @Override
    public boolean canDropOver( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target ) {
        // With no listener, a drop is allowed wherever the superclass allows it; otherwise the
        // listener and the superclass must both agree.
        return (listener == null || listener.canDrop( current, target )) && super.canDropOver( recyclerView, current, target );
    }
    
    
    public interface DragListener {
        void onItemMoved( int fromPosition, int toPosition );
        
        boolean canDrop(RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target);
    }
    
}
