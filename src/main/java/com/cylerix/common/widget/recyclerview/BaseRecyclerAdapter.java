/*
 * Adapter base whose item count comes from a public list that subclasses fill.
 */
package com.cylerix.common.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	public List<T> items;


	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter shows no rows.
		return items != null ? items.size() : 0;
	}


}
