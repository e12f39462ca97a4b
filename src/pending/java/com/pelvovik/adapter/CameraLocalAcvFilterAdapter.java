/*
 * Shows filter thumbnails with labels as a single-selection list, starting with row 0 selected.
 * The landscape flag picks one of two row layouts through the view type, and updateFilters sets it
 * along with the new list. A tap on an unselected row moves the selection, redraws all rows and
 * tells the item click listener the new position, passing null as the item. Tapping the selected
 * row does nothing.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtCircleSimpleDraweeView;

import lib.editor.listener.EffectClickListener;
import lib.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraLocalAcvFilterAdapter extends BaseRVAdapter<CameraLocalAcvFilterAdapter.FilterViewHolder> {

    public int borderColor;
    public int selectedColor;
    public List<FilterItem> filters;
    public boolean landscape = true;

    public CameraLocalAcvFilterAdapter(Context context) {
        Resources res = context.getResources();
        borderColor = res.getColor(R.color.borderline_color);
        selectedColor = res.getColor(R.color.main_orange);
        filters = new ArrayList<>();
        selectedPosition = 0;
    }

    /**
     * The orientation is set before the refresh, so the rebound rows get the matching view type;
     * null or empty items leave the list empty.
     */
    public void updateFilters(boolean landscape, List<FilterItem> items) {
        this.landscape = landscape;
        setLandscape(landscape);
        filters.clear();
        if (items != null && items.size() > 0) {
            filters.addAll(items);
        }
        notifyDataSetChanged();
    }

    public FilterItem getFilter(int index) {
        // The bound getItemCount() - 1 is -1 for an empty list, so every index then gives null.
        if (index >= 0 && index <= getItemCount() - 1) {
            return filters.get(index);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        FilterItem item = filters.get(position);
        // Both branches set the check state and text color, so a recycled view never keeps a
        // previous row's look.
        if (position == selectedPosition) {
            holder.thumbView.setChecked(true);
            holder.labelView.setTextColor(selectedColor);
        } else {
            holder.thumbView.setChecked(false);
            holder.labelView.setTextColor(borderColor);
        }

        holder.thumbView.setImageResource(item.iconRes);
        holder.labelView.setText(item.label);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 0, returned while landscape is true, inflates fresco_list_item; type 1, while
        // it is false, inflates fresco_list_item_land.
        if (viewType == 0) {
            view = getInflater(parent.getContext()).inflate(R.layout.fresco_list_item, parent, false);

        } else {
            view = getInflater(parent.getContext()).inflate(R.layout.fresco_list_item_land, parent, false);
        }

        final EffectClickListener clickListener = new EffectClickListener() {
            @Override
            public void onViewClick(View view) {
                // position is the value stored by setPosition in onBindViewHolder.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position, null);
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new FilterViewHolder(view);
    }

    /**
     * Unlike a tap, this always redraws and does not call the item click listener.
     */
    public void selectItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, so a change of orientation followed by a full refresh
        // switches the layout of all rows at once.
        return !landscape ? 1 : 0;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public ExtCircleSimpleDraweeView thumbView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            thumbView = (ExtCircleSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);
        }
    }

    /**
     * Plain value holder; onBindViewHolder shows iconRes as the thumbnail and label as the
     * caption.
     */
    public static class FilterItem {
        public @DrawableRes
        int iconRes;
        public String label;
        public String detail;

        public FilterItem(@DrawableRes int iconRes, String label, String detail) {
            this.iconRes = iconRes;
            this.label = label;
            this.detail = detail;
        }
    }
}
