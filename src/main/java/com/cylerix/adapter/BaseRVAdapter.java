/*
 * Shared base for the app's RecyclerView adapters. It holds a single selected row index, a
 * selectable flag and an ItemListener that subclasses call from their click handlers.
 */
package com.cylerix.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.host.ItemListener;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public String className = BaseRVAdapter.class.getName();
    /**
     * -1 equals RecyclerView.NO_POSITION, so a new adapter starts with no row selected.
     */
    public int selectedPosition = -1;
    public boolean selectable = false;
    public ItemListener listener;


    public void clearSelection() {
        // Every row is redrawn, so whichever row showed the old selection is refreshed.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and does not redraw, unlike the selection setters.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
