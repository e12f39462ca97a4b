/*
 * Shows a grid of dewatermark style tiles (blur, mosaic, watermark) and keeps track of which tile
 * is selected. Each tile is a square a quarter of the screen width wide after an 18dp margin. Each
 * row view stores a PositionClickListener in its tag, and onBindViewHolder moves it to the bound
 * position. A click goes through setSelectedPosition6, which refreshes the old and new tiles with
 * "check" or "second_check" payloads, and then through itemClickListener. selectedPosition,
 * updateForced and itemClickListener are inherited fields. bindCheckState draws the selection bar
 * and asks itemClickListener whether it should show as open.
 */
package com.pelvovik.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.models.DewatermarkObject;

import lib.common.util.DisplayUtil;
import lib.editor.listener.PositionClickListener;

import java.util.ArrayList;
import java.util.List;

public class OSDAdapter extends BaseRVAdapter<OSDAdapter.BlockHolder> {
    public int lastPosition;
    public Context context;
    public ArrayList<MOFragmentModel.MOModel> models = new ArrayList<>();
    public int itemWidth;
    public boolean secondCheck;

    public OSDAdapter(Context context, List<MOFragmentModel.MOModel> list) {
        this.context = context;
        models.addAll(list);
        // Integer arithmetic. Example: a 1080px screen at density 3 gives 18dp = 54px, so (1080 -
        // 54) / 4 = 256px per tile side.
        this.itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0F)) / 4;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f);
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    public MOFragmentModel.MOModel getModel(int position){
        return models.get(position);
    }

    @Override
    @NonNull
    public OSDAdapter.BlockHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_osd_data_layout, viewGroup, false);
        OSDAdapter.BlockHolder holder = new OSDAdapter.BlockHolder(view);
        PositionClickListener listener = createClickListener();
        view.setOnClickListener(listener);
        // The listener is kept in the tag so each bind can update its position without making a
        // new listener. onBindViewHolder casts the tag back, so the tag must stay a
        // PositionClickListener.
        view.setTag(listener);
        return holder;
    }

    public class BlockHolder extends RecyclerView.ViewHolder {
        public DataBlockView block;

        public BlockHolder(View itemView) {
            super(itemView);
            block = itemView.findViewById(R.id.view_block);
            // Runs inside the holder constructor, so itemWidth must already be set. The adapter
            // constructor does this before any holder exists.
            resizeItemView(this);
        }
    }

    public final PositionClickListener createClickListener() {
        return new PositionClickListener() {
            @Override
            public int getClickDelay() {
                return 0;
            }

            @Override
            public void onPositionClick(View view) {
                // Position -1 has no model, and getModel would throw on it, so the click is
                // dropped.
                if (position == -1) {
                    return;
                }
                // Re-clicking the selected item is ignored unless an update is forced.
                if (OSDAdapter.this.selectedPosition != position || OSDAdapter.this.updateForced) {
                    MOFragmentModel.MOModel resourceModel = getModel(position);
                    lastPosition = position;
                    setSelectedPosition6(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, resourceModel);
                    }
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OSDAdapter.BlockHolder blockHolder, int position) {
        ((PositionClickListener) blockHolder.itemView.getTag()).setPosition(position);
        MOFragmentModel.MOModel model = models.get(position);
        // Every tile shows the vip marker and hides its text, whatever its type.
        blockHolder.block.showVip(true);
        blockHolder.block.showText(false);
        // A null model, or a type other than these three, leaves the icon view as it was.
        if (model != null) {
            if (model.getType() == DewatermarkObject.Type.blur) {
                ImageShow.getInstance().displayResource(context, R.drawable.ic_pic_misaic1, blockHolder.block.getIvIcon());
            } else if (model.getType() == DewatermarkObject.Type.mosaic) {
                ImageShow.getInstance().displayResource(context, R.drawable.ic_pic_misaic2, blockHolder.block.getIvIcon());
            } else if (model.getType() == DewatermarkObject.Type.watermark) {
                ImageShow.getInstance().displayResource(context, R.drawable.ic_pic_misaic3, blockHolder.block.getIvIcon());
            }
        }
        this.bindCheckState(blockHolder, position);
    }

    // Selecting the same item twice in a row toggles between "second_check" and "check".
    public final void setSelectedPosition6(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        // This local boolean shadows the int field lastPosition. It means the same tile was
        // selected again.
        boolean lastPosition = oldPosition == selectedPosition;
        if (!lastPosition) {
            this.secondCheck = false;
        }

        this.selectedPosition = selectedPosition;
        // Example: tile 1 is selected and tile 3 is clicked. secondCheck is reset, tile 1 gets
        // "check", then tile 3 gets "check".
        if (oldPosition != selectedPosition) {
            this.notifyItemChanged(oldPosition, "check");
        }

        // Repeat selections of one tile take turns: the first repeat sends "second_check" and sets
        // secondCheck, and the next sends "check" and clears it. From a click, a repeat reaches
        // here only when updateForced is set.
        if (lastPosition && !this.secondCheck) {
            this.notifyItemChanged(selectedPosition, "second_check");
            this.secondCheck = true;
        } else {
            this.notifyItemChanged(selectedPosition, "check");
            this.secondCheck = false;
        }

    }

    public void selectPosition(int position) {
        // Example: moving from 1 to 3 sends payload 101 to both tiles and sets selectedPosition to
        // 3. setSelectedPosition6(3) then sees the same position with secondCheck false, so tile 3
        // also gets "second_check".
        this.secondCheck = false;
        if (position != this.selectedPosition) {
            int lastPosition = this.selectedPosition;
            this.selectedPosition = position;
            this.notifyItemChanged(lastPosition, 101);
            this.notifyItemChanged(this.selectedPosition, 101);
        }

        this.setSelectedPosition6(position);
    }

    public final void resizeItemView(OSDAdapter.BlockHolder holder) {
        // Sets the params in place without calling setLayoutParams. This works here because it
        // runs before the view is first laid out.
        holder.block.getLayoutParams().height = this.itemWidth;
        holder.block.getLayoutParams().width = this.itemWidth;
    }

    public final void bindCheckState(OSDAdapter.BlockHolder holder, int pos) {
        if (pos == this.selectedPosition) {
            holder.block.showBar(true);
            // Index 2 always gets the resource-check bar. Any other selected tile asks
            // itemClickListener whether its seek bar is open.
            if (OSDAdapter.this.selectedPosition == 2) {
                holder.block.setShowBarResourceCheck();
            } else if (itemClickListener.isShowSeekBar(OSDAdapter.this.selectedPosition)) {
                holder.block.setShowBarOpen();
            } else {
                holder.block.setShowBarClose();
            }
        } else {
            // Unselected tiles hide the bar, which also clears it when a recycled view last showed
            // a selected tile.
            holder.block.showBar(false);
        }

    }
}
