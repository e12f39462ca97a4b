/*
 * Shows a list of IStyle items as image cells in a RecyclerView and marks one of them as checked.
 * updateItems replaces the list and the selection, then redraws every row. onCreateViewHolder
 * gives each cell one click listener, stored both as the click handler and as the view's tag, and
 * onBindViewHolder writes the current position into that listener. A click moves selectedPosition,
 * which comes from BaseRVAdapter, redraws all rows and reports the index and item to the inherited
 * listener.
 */
package com.cylerix.function.cover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.IStyle;
import com.cylerix.view.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.IndexedClickListener;
import app.media.ImageLoader3;

public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageViewHolder> {
    public Context context;
    /**
     * Adapter-owned list: updateItems copies entries into it rather than keeping the caller's
     * list.
     */
    public ArrayList<IStyle> items = new ArrayList<>();

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sdv_src);
        }

        public ExtRoundRectSimpleDraweeView imageView;
    }

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * When true, tapping the already checked item still redraws and notifies.
     */
    public boolean alwaysNotify = false;

    /**
     * A null or empty list leaves the adapter empty; selected is stored without a range check.
     */
    public void updateItems(ArrayList<IStyle> items, int selected) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public final IStyle getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);
        holder.imageView.setChecked(position == selectedPosition);
        IStyle item = getItem(position);
        // A drawable id of 0 means no resource, so the image is loaded from the item's path
        // instead.
        if (item.getDrawableId() != 0) {
            ImageLoader3.loadImageRes(context, holder.imageView, item.getDrawableId());
        } else {
            ImageLoader3.loadImageDefault(context, holder.imageView, item.getGlidePath());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // A full rebind happens only without payloads; partial updates are left to the superclass.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_layout, parent, false);
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // re-selecting the current item only notifies for index 1 or when alwaysNotify is set
                if (selectedPosition != this.index || this.index == 1 || alwaysNotify) {
                    selectedPosition = this.index;
                    // The whole set is refreshed so both the previously checked row and the new
                    // one redraw; with selectedPosition 3, tapping 5 unchecks row 3 and checks row
                    // 5.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChanged(this.index, getItem(this.index));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
