/*
 * Holds state shared by list adapters: a selected row, a checkable flag, an item click listener
 * and a layout inflater made on first use. Subclasses read selectedPosition when they bind rows.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import lib.editor.listener.AdapterItemListener;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public String className = BaseRVAdapter.class.getName();

    /**
     * RecyclerView.NO_POSITION is -1, the same value clearSelection sets, so both mean no row is
     * selected.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public boolean checkable = false;

    public AdapterItemListener itemClickListener;

    public LayoutInflater inflater;

    public BaseRVAdapter() {
        int flags = ~6;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setItemClickListener(AdapterItemListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * The inflater comes from the first context passed; later contexts reuse it.
     */
    public LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
