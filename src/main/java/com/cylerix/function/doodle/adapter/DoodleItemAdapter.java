/*
 * Shows doodle choices as a list of icon tiles, each a DataBlockView sized from the screen width,
 * and reports taps to a listener. setData copies the given items and sets the selection.
 * onCreateViewHolder computes the tile size and attaches one click listener to each new view,
 * keeping it in the view's tag. onBindViewHolder then updates that listener with the current
 * position, so a tap knows which item it hit.
 */
package com.cylerix.function.doodle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.function.doodle.model.DoodleInfo;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;

public class DoodleItemAdapter extends BaseRVAdapter<DoodleItemAdapter.ItemViewHolder> {

    /**
     * Holds the clones made by setData, so changes here leave the caller's list untouched.
     */
    public final List<DoodleInfo> items = new ArrayList<>();
    /**
     * Tile width in pixels, set in onCreateViewHolder before each holder is built; applyItemSize
     * reads it, so it must be set first.
     */
    public int itemSize;

    public DoodleItemAdapter(Context context) {

    }

    /**
     * Null or empty data leaves the adapter empty. currentIndex becomes the selection without a
     * range check; a value outside the list simply highlights no tile.
     */
    public void setData(ArrayList<DoodleInfo> data, int currentIndex) {
        items.clear();
        if (data != null && data.size() > 0) {
            for (DoodleInfo item : data) {
                items.add(item.clone());
            }
        }
        selectedPosition = currentIndex;
        notifyDataSetChanged();
    }

    public DoodleInfo getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Example: a 1080 px wide screen with 16 dp equal to 48 px gives (1080 - 48) / 4 = 258 px per
     * tile; integer division drops any remainder.
     */
    public int getItemSize() {
        return (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(16.0F)) / 4;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);

        DoodleInfo item = items.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int drawbleId = item.getDrawbleId();
        ImageShow.getInstance()
                .loadResourceScaled(holder.itemView.getContext(), drawbleId, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        holder.blockView.showText(false);
        holder.blockView.showBar(false);
        holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none);
        holder.blockView.setSelectColor(R.color.c5);
        holder.blockView.setSelect(position == selectedPosition);
        holder.blockView.setViewSelect(position == selectedPosition);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doodle, parent, false);
        itemSize = getItemSize();
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A tap on the selected tile is ignored unless the selectable flag is set;
                // otherwise the selection moves, all tiles rebind to redraw the highlight, and the
                // listener gets the index and item.
                if (selectedPosition != index || selectable) {
                    selectedPosition = index;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChanged(index, items.get(index));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        EditorUtils.calcColumnWidth(CoreUtils.dpToPx(56f));
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ignores null and ids of zero or below, then replaces only the first item with the same id;
     * with no match the list is unchanged. No notify call is made, so tiles redraw only on a later
     * rebind.
     */
    public void updateItem(DoodleInfo info) {
        if (info == null || info.getId() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                items.set(i, info);
                break;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_doodle);
            // Runs in the constructor, so the layout params take the itemSize set by the
            // onCreateViewHolder call that built this holder.
            applyItemSize(this);
        }
    }

    public final void applyItemSize(ItemViewHolder holder) {
        // Tiles are twice as wide as tall: with itemSize 258 the height becomes 129 px.
        holder.blockView.getLayoutParams().height = itemSize / 2;
        holder.blockView.getLayoutParams().width = itemSize;
    }
}
