/*
 * Displays mosaic style choices as a grid of square tiles and tracks which tile is selected. Each
 * tile shows an icon picked by its model's MosaicType and a status bar when it is selected.
 * onCreateViewHolder attaches one click listener to each item view and keeps it in the view's tag.
 * onBindViewHolder then points that listener at the bound position. A click runs updateCheck,
 * which moves the selection and refreshes rows with "check" or "second_check" payloads. It then
 * reports the chosen model to the listener from the base class.
 */
package com.cylerix.function.mosaic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.models.type.MosaicType;
import com.cylerix.function.mosaic.model.MOModel;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;

public class MosaicAdapter extends BaseRVAdapter<MosaicAdapter.BlockViewHolder> {

    /**
     * Side length in pixels of every tile. For example, a 1080 px wide screen where 18 dp is 54 px
     * gives (1080 - 54) / 4 = 256 after integer division.
     */
    public int blockSize;
    public Context context;
    public int lastClicked;
    /**
     * The adapter's own list: the constructor copies the caller's elements into it, so later
     * changes to the caller's list do not alter what is shown.
     */
    public ArrayList<MOModel> models = new ArrayList<>();
    /**
     * True after a repeated tap on the selected tile has posted "second_check"; the next such tap
     * posts "check" and clears it.
     */
    public boolean secondChecked;

    public class BlockViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public BlockViewHolder(View view) {
            super(view);
            this.blockView = (DataBlockView) view.findViewById(R.id.view_block);
            // Runs on every new holder, so each tile's layout params are forced to a blockSize
            // square before the tile is laid out.
            MosaicAdapter.this.resizeBlock(this);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the models list.
     */
    public MOModel getModel(int index) {
        return models.get(index);
    }


    public MosaicAdapter(Context context, List<MOModel> modelList) {
        this.context = context;
        models.addAll(modelList);
        // Four blocks per row
        this.blockSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0f)) / 4;
    }


    /**
     * Builds the per-view click listener whose index is set at bind time.
     */
    public final IndexedClickListener createClickListener() {
        return new IndexedClickListener() {
            @Override
            public int getMinInterval() {
                return 0;
            }

            @Override
            public void onThrottledClick(View view) {
                // An index of -1 means the view has not been bound to a position, so the click is
                // ignored.
                if (this.index != -1) {
                    // A tap on the tile that is already selected is handled only when the base
                    // class's selectable flag is set; otherwise repeated taps do nothing.
                    if (MosaicAdapter.this.selectedPosition != this.index || MosaicAdapter.this.selectable) {
                        MOModel model = MosaicAdapter.this.getModel(this.index);
                        MosaicAdapter.this.lastClicked = this.index;
                        // The selection is updated before the listener is notified, so the
                        // listener sees the new selectedPosition.
                        MosaicAdapter.this.updateCheck(this.index);
                        if (MosaicAdapter.this.listener != null) {
                            MosaicAdapter.this.listener.onItemChanged(this.index, model);
                        }
                    }
                }
            }
        };
    }

    /**
     * Rebinds the listener stored in the view's tag to this position, so a recycled view reports
     * its current row rather than an old one.
     */
    @Override
    public void onBindViewHolder(@NonNull BlockViewHolder blockViewHolder, int position) {
        ((IndexedClickListener) blockViewHolder.itemView.getTag()).setIndex(position);
        MOModel model = models.get(position);
        blockViewHolder.blockView.showVip(true);
        blockViewHolder.blockView.showText(false);
        // A null model, or a type other than these three, loads no icon.
        if (model != null) {
            if (model.getType() == MosaicType.MOSAIC_GAUSSIAN_BLUR) {
                ImageShow.getInstance().loadResourceId(context, R.drawable.ic_pic_misaic1, blockViewHolder.blockView.getIvIcon());
            } else if (model.getType() == MosaicType.MOSAIC_BLOCK) {
                ImageShow.getInstance().loadResourceId(context, R.drawable.ic_pic_misaic2, blockViewHolder.blockView.getIvIcon());
            } else if (model.getType() == MosaicType.MOSAIC_DEL_WATER_MARK) {
                ImageShow.getInstance().loadResourceId(context, R.drawable.ic_pic_misaic3, blockViewHolder.blockView.getIvIcon());
            }

        }
        bindCheckState(blockViewHolder, position);
    }

    @Override
    @NonNull
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_osd_data_layout, parent, false);
        BlockViewHolder blockViewHolder = new BlockViewHolder(view);
        IndexedClickListener clickListener = createClickListener();
        // The same listener is set as the click handler and stored in the tag; onBindViewHolder
        // reaches it through the tag to update its index.
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return blockViewHolder;
    }

    /**
     * With tile 1 selected, a tap on 3 refreshes 1 and 3 with "check". A further tap on 3 posts
     * "second_check" and sets secondChecked. A third tap posts "check" again and clears it.
     */
    public final void updateCheck(int position) {
        boolean sameItem = this.selectedPosition == position;
        if (!sameItem) {
            this.secondChecked = false;
        }
        int previous = this.selectedPosition;
        this.selectedPosition = position;
        if (previous != this.selectedPosition) {
            notifyItemChanged(previous, "check");
        }
        // A repeated tap on the selected item toggles between "second_check" and "check"
        if (sameItem && !this.secondChecked) {
            notifyItemChanged(position, "second_check");
            this.secondChecked = true;
            return;
        }
        notifyItemChanged(position, "check");
        this.secondChecked = false;
    }

    /**
     * Because selectedPosition is already set to position before updateCheck runs, that call sees
     * the same item with secondChecked cleared. It therefore posts "second_check" and sets
     * secondChecked.
     */
    public void selectPosition(int position) {
        this.secondChecked = false;
        int selectedPosition = this.selectedPosition;
        if (position != selectedPosition) {
            this.selectedPosition = position;
            // Both the old and new rows are refreshed with the payload value 101.
            notifyItemChanged(selectedPosition, Integer.valueOf(101));
            notifyItemChanged(position, Integer.valueOf(101));
        }
        updateCheck(position);
    }

    public final void resizeBlock(BlockViewHolder blockViewHolder) {
        blockViewHolder.blockView.getLayoutParams().height = this.blockSize;
        blockViewHolder.blockView.getLayoutParams().width = this.blockSize;
    }

    @Override
    public int getItemCount() {
        return this.models.size();
    }


    /**
     * Only the selected row shows the bar. Position 2 always gets the resource-check style, and
     * other rows ask the listener whether the item is valid to choose open or close.
     */
    public final void bindCheckState(BlockViewHolder holder, int position) {
        if (position == this.selectedPosition) {
            holder.blockView.showBar(true);
            if (position == 2) {
                holder.blockView.setShowBarResourceCheck();
            } else if (this.listener.isItemValid(this.selectedPosition)) {
                holder.blockView.setShowBarOpen();
            } else {
                holder.blockView.setShowBarClose();
            }
        } else {
            holder.blockView.showBar(false);
        }
    }
}
