/*
 * Shows a list of VIP feature entries as plain white text rows in a RecyclerView. setData replaces
 * the list with a copy sorted by each entry's sort value and refreshes every row. Binding turns
 * each entry's code into a string resource through nameOf.
 */
package com.cylerix.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.model.VipUseTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The VIP features a work uses, one row each by display rank, named by feature code.
 */
public class VipUseAdapter extends RecyclerView.Adapter<VipUseAdapter.VipUseHolder> {
    /**
     * Owned by the adapter; setData clears it, so any outside changes are lost on the next call,
     * and they do not show without a notify.
     */
    public final List<VipUseTypeInfo> items = new ArrayList<>();

    public void setData(List<VipUseTypeInfo> types) {
        items.clear();
        items.addAll(types);
        // Sorts ascending by sort. Collections.sort is stable, so entries with equal sort values
        // keep the order they had in types. Example: sort values 3, 1, 3 put the 1 first, then the
        // two 3s in input order.
        Collections.sort(items, new Comparator<VipUseTypeInfo>() {
            @Override
            public int compare(VipUseTypeInfo a, VipUseTypeInfo b) {
                return Integer.compare(a.sort, b.sort);
            }
        });
        notifyDataSetChanged();
    }

    /** The name of a feature code, as the VIP pop-outs count them. */
    public static int nameOf(int code) {
        // Several codes share a name: 8 and 77, 10 and 67, and 80, 81, 82 and 84. Any code not
        // listed, such as 2, falls to vip_txt_vip7.
        switch (code) {
            case 1:
                return R.string.vip_txt_beauty;
            case 6:
                return R.string.vip_txt_effect;
            case 8:
            case 77:
                return R.string.vip_txt_background;
            case 9:
                return R.string.vip_txt_mosaic;
            case 10:
            case 67:
                return R.string.vip_txt_watermark;
            case 11:
                return R.string.vip_txt_transitions;
            case 30:
                return R.string.vip_txt_font;
            case 31:
                return R.string.vip_txt_sticker;
            case 78:
                return R.string.vip_txt_style;
            case 80:
            case 81:
            case 82:
            case 84:
                return R.string.index_txt_key;
            case 1000:
                return R.string.vip_txt_5minute;
            default:
                return R.string.vip_txt_vip7;
        }
    }

    @NonNull
    @Override
    public VipUseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, so the text colour and full-width layout
        // params are set here; RecyclerView.LayoutParams is used because the parent is a
        // RecyclerView.
        TextView view = new TextView(parent.getContext());
        view.setTextColor(Color.WHITE);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VipUseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipUseHolder holder, int position) {
        holder.nameView.setText(nameOf(items.get(position).code));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VipUseHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public VipUseHolder(@NonNull TextView itemView) {
            super(itemView);
            nameView = itemView;
        }
    }
}
