/*
 * Lists music categories by menu text and colors the selected one yellow, the rest white. setItems
 * replaces the list and always resets the selection to the first item. Each bind installs a fresh
 * click listener tied to that position. A click on another item moves the selection, reports the
 * position with null data, and refreshes the whole list.
 */
package com.pelvovik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.IMusicApi;

import java.util.ArrayList;

public class SoundSortAdapter extends BaseRVAdapter<SoundSortAdapter.SortVH> {

    public ArrayList<IMusicApi> items = new ArrayList<>();

    public void setItems(ArrayList<IMusicApi> items) {
        // Selection goes back to 0 even when the new list is empty.
        this.items.clear();
        selectedPosition = 0;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SortVH holder, final int position) {
         SortVH.getTextView(holder).setText(items.get(position).getMenu());
        if (position == selectedPosition) {
            SortVH.getTextView(holder).setTextColor(Color.parseColor("#ffd500"));
        } else {
            SortVH.getTextView(holder).setTextColor(Color.WHITE);
        }
        // The listener captures the position at bind time, so a new one replaces the old on every
        // bind.
        SortVH.getTextView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the selected item do nothing, and without itemClickListener the
                // selection does not move either.
                if (position != selectedPosition) {
                    if (itemClickListener != null) {
                        selectedPosition = position;
                        itemClickListener.onItemClick(position, null);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SortVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_sort_layout, parent, false);
        return new SortVH(v);
    }

    /**
     * 设置当前的位置
     */
    public void setSelectedPosition4(int pos) {
        // No range check; the whole list is redrawn so the old and new rows change color.
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SortVH extends RecyclerView.ViewHolder {
        public TextView textView;

        public SortVH(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_name);
        }

        public static TextView getTextView(SortVH VH) {
            return VH.textView;
        }
    }


}
