// Stand-in for the multi-type RecyclerView adapter library (com.tencent.lib.multi, which Maven Central does not serve):
// picks, for each position, the first delegate that takes the item, and hands it the adapter's
// calls; the view type of an item is its delegate's index.
package com.tencent.lib.multi.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiDelegateManager<T, VH extends RecyclerView.ViewHolder> {
    private final List<MultiTypeDelegate<T, VH>> delegates = new ArrayList<>();

    /** The adapter's item at an index, or null. */
    public abstract T getItem(int index);

    @SuppressWarnings("unchecked")
    public void addDelegate(MultiTypeDelegate<?, ?> delegate) {
        delegates.add((MultiTypeDelegate<T, VH>) delegate);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        T item = getItem(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("no delegate takes the item at " + position);
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(holder, getItem(position), position, payloads);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public boolean onFailedToRecycleView(VH holder) {
        return false;
    }

    public void onViewAttachedToWindow(VH holder) {
    }

    public void onViewRecycled(VH holder) {
    }
}
