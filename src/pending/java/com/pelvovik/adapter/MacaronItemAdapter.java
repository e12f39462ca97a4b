/*
 * Shows style entries, each as a DataBlockView with a name, icon, VIP badge and selection
 * highlight, and reports taps to the base adapter's listener together with the tapped entry. Item
 * width is one fifth of the screen width, computed when a holder is created and applied in the
 * holder constructor. Each item view owns one EffectClickListener, stored as its tag and
 * repositioned on every bind. setItems, addItems, selectByNumber and taps all redraw every row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.api.entities.StyleEntitises;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.base.lib.utils.CoreUtils;

import app.core.utils.DensityUtils;
import app.editor.listener.EffectClickListener;
import app.editor.utils.DynamicThumbHelper;

import java.util.ArrayList;
import java.util.List;

public class MacaronItemAdapter extends BaseRVAdapter<MacaronItemAdapter.MacaronViewHolder> {
    private Context context;
    private final List<StyleEntitises.Entities> items = new ArrayList<>();
    /**
     * Item width in pixels; the item height is this value plus 18 dp.
     */
    private int itemSize;

    public MacaronItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list; null or empty input leaves it empty, and selectPosition is kept as given
     * with no range check.
     */
    public void setItems(List<StyleEntitises.Entities> items, int selectPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            for (StyleEntitises.Entities item : items) {
                this.items.add(item);
            }
        }
        this.selectedPosition = selectPosition;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list and keeps the current selection.
     */
    public void addItems(List<StyleEntitises.Entities> items) {
        if (items != null && items.size() > 0) {
            for (StyleEntitises.Entities item : items) {
                this.items.add(item);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for an index outside 0..size-1.
     */
    public StyleEntitises.Entities getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull MacaronViewHolder holder, int position) {
        EffectClickListener clickListener = (EffectClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);

        StyleEntitises.Entities style = items.get(position);
        holder.dataView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.dataView.setText(style.cname);
        holder.dataView.setDefaultVip(false);
        String url = style.iconUrl;
        // The first entry never shows the VIP badge; the others show it only when payStatus is 2.
        if (position == 0) {
            holder.dataView.showVip(false);
        } else {
            if (style.payStatus == 2) {
                holder.dataView.showVip(true);
            } else {
                holder.dataView.showVip(false);
            }
        }

        // With a URL, the icon is cropped and loaded remotely. Without one, a local drawable is
        // shown, and the first entry also gets a plain background and switches to a check mark
        // while selected.
        if (!TextUtils.isEmpty(url)) {
            holder.dataView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadImage(context, url, holder.dataView.getIvIcon());
        } else {
            int drawId = R.drawable.svg_editor_disable_24dp;
            if (position == 0) {
                holder.dataView.getIvIcon().setBackgroundResource(R.color.data_none);
                holder.dataView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) {
                    drawId = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.getInstance().loadResource(context, drawId, holder.dataView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }

        holder.dataView.setText(style.cname);
        holder.dataView.setTextBackGroundColor(R.color.macaron_item_bg);
        holder.dataView.setShowBarBackGroundColor(R.color.macaron_item_bg, 0.7);
        holder.dataView.setSelectColor(R.color.macaron_item_bg);
        holder.dataView.setSelect(position == selectedPosition);
    }

    @Override
    @NonNull
    public MacaronViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.macaron_list_item, parent, false);
        // This must be set before the holder is constructed, since the holder's constructor
        // resizes the view from this value.
        itemSize = getDefaultItemSize();
        EffectClickListener clickListener = new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                // A tap on the selected row is ignored unless checkable is set in the base
                // adapter.
                if (selectedPosition == position && !checkable) {
                    return;
                }
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // Passes the entry itself, not just its index, to the listener.
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        // Runs on every holder creation and sets DynamicThumbHelper's thumbnail size to 56 dp in
        // pixels each time.
        DynamicThumbHelper.setThumbSize(CoreUtils.dip2px(parent.getContext(), 56.0F));
        return new MacaronViewHolder(itemView);
    }

    public static int getDefaultItemSize() {
        // A screen 1080 px wide gives items 216 px wide.
        return DensityUtils.getScreenWidth() / 5;
    }

    /**
     * Selects the first entry whose number matches. A non-empty number with no match returns
     * without changing the selection or redrawing; an empty or null number selects 0.
     */
    public void selectByNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            for (int i = 0; i < items.size(); i++) {
                if (number.equals(items.get(i).number)) {
                    this.selectedPosition = i;
                    notifyDataSetChanged();
                    return;
                }
            }
            return;
        } else {
            selectedPosition = 0;
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class MacaronViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView dataView;

        public MacaronViewHolder(View itemView) {
            super(itemView);
            dataView = (DataBlockView) itemView.findViewById(R.id.viewMacaron);
            resizeHolder(this);
        }
    }

    private void resizeHolder(MacaronViewHolder holder) {
        // Height is the width plus 18 dp: an item 216 px wide, on a screen where 18 dp is 54 px,
        // is 270 px tall.
        holder.dataView.getLayoutParams().height = this.itemSize + DensityUtils.dpToPx(18.0F);
        holder.dataView.getLayoutParams().width = this.itemSize;
    }
}
