// Stand-in for the multi-type RecyclerView adapter library (com.tencent.lib.multi, which Maven Central does not serve):
// one item type of a multi-type list: which items it takes, and how it makes and binds their views.
package com.tencent.lib.multi.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class MultiTypeDelegate<T, VH extends RecyclerView.ViewHolder> {
    public abstract boolean isForViewType(T item, int position);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item, int position, List<Object> payloads);
}
