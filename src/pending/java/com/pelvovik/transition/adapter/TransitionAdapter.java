/*
 * Binds TransitionInfo items into tiles one fifth of the screen wide and tracks one selected
 * position, held in the inherited selectedPosition field. Each tile's icon comes from a local
 * drawable, from a cover with a placeholder, or from a static cover URL. Its download badge, VIP
 * badge and selection bar are set from the item's fields. replaceItems either replaces the list or
 * appends to it, and setSelectedPosition and setShowSeekBar rebind rows so that the bar follows
 * the selection. Clicks are forwarded, with the bound position and item, to the inherited
 * itemClickListener.
 */
package com.pelvovik.transition.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.ui.widgets.DataBlockView;

import core.base.util.DensityUtils;
import core.common.app.res.ResourceHelper;
import core.common.data.net.AppShareHelper;
import core.edit.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.ViewHolder> {

    public ArrayList<TransitionInfo> items = new ArrayList<>();
    public boolean showSeekBar;
    public LayoutInflater inflater9;
    /**
     * Read once in the constructor, so later network changes do not update it.
     */
    public boolean offline;
    public int backgroundColor;
    public int itemWidth;

    /**
     * flag is the page index. Flag 0 uses a fixed color resource, and flag 3, for example, uses
     * ResourceHelper's background color at index 2.
     */
    public TransitionAdapter(Context context, int flag) {
        inflater9 = LayoutInflater.from(context);
        itemWidth = computeItemWidth();
        if (0 == flag) {
            backgroundColor = R.color.data_none;
        } else {
            backgroundColor = ResourceHelper.getBackgroundColor(flag - 1);
        }
        offline = !AppShareHelper.isNetworkAvailable(context);
    }

    public static int computeItemWidth() {
        // Uses integer division, so a 1080-pixel screen gives 216-pixel tiles.
        return DensityUtils.getScreenWidth() / 5;
    }

    public TransitionInfo getItem(int position) {
        // Any position outside 0 to getItemCount() - 1 gives null.
        if (position >= getItemCount() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1 if none does.
     */
    public int findPositionById(int Id) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            TransitionInfo transitionTimelineItemView = getItem(i);
            if (transitionTimelineItemView.getId() == Id) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasResource(TransitionInfo item) {
        // True when the item needs no download, and onBindViewHolder then hides the download
        // badge.
        return item.isBuiltIn() || item.isExistFile() || 0 != item.getResId();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater9.inflate(R.layout.transiton_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final TransitionInfo info = items.get(position);
        if (info != null) {
            viewHolder.blockView.setText(info.getName());
            Context context = viewHolder.itemView.getContext();
            // Items with a drawable resource are drawn locally. At position 0 the item also gets a
            // fixed background, and when selected it shows a checkmark in place of its own icon.
            if (0 != info.getResId()) {
                int drawableResId = info.getResId();
                if (0 == position) {
                    viewHolder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                    viewHolder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (position == selectedPosition) {
                        drawableResId = R.drawable.svg_checkmark_1_24dp_t3;
                    }
                }
                ImageShow.O().g(context, drawableResId, viewHolder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
            } else if (offline || TextUtils.isEmpty(info.getStaticCover())) {
                Drawable drawable = ContextCompat.getDrawable(context, ResourceHelper.getPlaceholderRes());
                ImageLoader.loadCoverWithPlaceholder(context, viewHolder.blockView.getIvIcon(), info.getCover(), true, itemWidth, itemWidth, 0, drawable, !offline);
            } else {
                String url = info.getStaticCover();
                ImageLoader.loadCover(context, viewHolder.blockView.getIvIcon(), url, true, itemWidth, itemWidth, 0);
            }
        }

        boolean isExistFile = hasResource(info);
        viewHolder.blockView.showDown(!isExistFile);
        viewHolder.blockView.setTextBackGroundColor(backgroundColor);
        viewHolder.blockView.setShowBarBackGroundColor(backgroundColor, 0.7);
        viewHolder.blockView.tranSelect();
        if (0 !=position && 0 == info.getResId())
            viewHolder.blockView.showBar(selectedPosition == position);

        // A pay status of 2 shows the VIP badge.
        viewHolder.blockView.showVip(info.getPayStatus() == 2);
        // updateBar runs last, so its showBar call sets the bar's final state.
        updateBar(viewHolder, position, info);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                handleItemClick(position, v);
            }
        });

    }

    public void handleItemClick(int position, View view) {
        dispatchItemClick(position, view);
    }

    private void dispatchItemClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, items.get(position));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // After the base handling, only the selection bar is refreshed, as the SHOW_SEEK_BAR
        // payload from setShowSeekBar needs.
        super.onBindViewHolder(viewHolder, position, payloads);
        TransitionInfo info = items.get(position);
        if (info != null) {
            updateBar(viewHolder, position, info);
        }
    }

    public final void updateBar(@NonNull ViewHolder viewHolder, int position, TransitionInfo info) {
        boolean showBar = false;
        // An item whose id is 0 never shows the bar, even when it is selected.
        if (selectedPosition == position &&0 !=info.getId() ) {
            showBar = true;
        }
        viewHolder.blockView.showBar(showBar);
        // The seek bar opens only on the selected item, and only while showSeekBar is set.
        if (showBar && showSeekBar) {
            viewHolder.blockView.setShowBarOpen();
        } else {
            viewHolder.blockView.setShowBarClose();
        }
    }


    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
        notifyItemChanged(selectedPosition, "SHOW_SEEK_BAR");
    }

    public final void setHolderSize(ViewHolder holder) {
        // Height adds 18dp under the square icon, so a 216-pixel tile is 216 pixels plus 18dp
        // converted to pixels.
        holder.blockView.getLayoutParams().height = itemWidth + DensityUtils.dpToPx(18.0F);
        holder.blockView.getLayoutParams().width = itemWidth;
    }


    public void replaceItems(List<TransitionInfo> items, int selectPosition, boolean isRefresh) {
        // A refresh clears the list and sets the selection to selectPosition. An append keeps both
        // and inserts after the old end: with 10 existing items and 5 new ones, the insert starts
        // at 10 with a count of 5.
        if (isRefresh) {
            this.items.clear();
            selectedPosition = selectPosition;
        }
        // A null or empty list adds nothing.
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
        if (isRefresh) {
            notifyDataSetChanged();
        } else if (null != items) {
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind clears the bar on the previously selected row as well as drawing it on the
        // new one.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public ViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
            // Sizing happens once, when the holder is created, using the itemWidth computed in the
            // adapter constructor.
            setHolderSize(this);
        }
    }

}
