/*
 * Shows the mask entries as selectable tiles in a RecyclerView and tracks the chosen tile in
 * selectedPosition, which is inherited from BaseRVAdapter. Each view holder gets one
 * IndexedClickListener when it is created, and the listener is stored as the item view's tag.
 * Binding refreshes that listener's index so a click reports the tile's current position. Clicks,
 * updateSelection and selectItem change selectedPosition and ask RecyclerView to rebind, and
 * onBindViewHolder then draws the icon, background and bar from it. Position 0 is special: while
 * selected its icon id is replaced by 0, and its bar shows a check state instead of open or close.
 */
package com.cylerix.function.mask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.function.mask.model.MaskBean;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;

import app.editor.host.IndexedClickListener;
import app.editor.log.DisplayUtil;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskViewHolder> {

    /**
     * The adapter owns this list; setMasks copies the caller's entries into it, and getMasks hands
     * out the live list itself.
     */
    public ArrayList<MaskBean> masks = new ArrayList<>();
    /**
     * Set to true after updateSelection has reported a repeated selection with "second_check". A
     * change of position or a call to selectItem clears it.
     */
    public boolean secondCheck;
    public int itemSize;

    public void setMasks(ArrayList<MaskBean> masks) {
        this.masks.clear();
        if (masks != null && masks.size() > 0) {
            this.masks.addAll(masks);
        }
        // Selection returns to the first entry whenever a new list is set.
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    public ArrayList<MaskBean> getMasks() {
        return masks;
    }

    @NonNull
    @Override
    public MaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask, parent, false);
        // itemSize must be set before the holder is built, because the MaskViewHolder constructor
        // reads it in setItemLayoutSize.
        itemSize = getDefaultItemSize();
        MaskViewHolder viewHolder = new MaskViewHolder(view);

        IndexedClickListener clickListener = createClickListener();
        view.setOnClickListener(clickListener);
        // The tag lets onBindViewHolder find this same listener again and give it the bound
        // position; without it the cast there gets null.
        view.setTag(clickListener);

        return viewHolder;
    }

    public final IndexedClickListener createClickListener() {
        return new IndexedClickListener() {
            @Override
            public int getMinInterval() {
                return 0;
            }

            @Override
            public void onThrottledClick(View v) {
                // A click that carries index -1 is not tied to a position, so it is ignored.
                if (index == -1) return;

                // Clicking the tile that is already selected does nothing unless the inherited
                // selectable flag is set.
                if (selectedPosition == index && !selectable) {
                    return;
                }

                selectedPosition = index;
                // A full rebind is used because both the old and the new tile change their look.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onItemChanged(index, null);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull MaskViewHolder holder, int position) {
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        MaskBean mask = masks.get(position);
        int icon = mask.getIconId();
        // Only the first tile gets CENTER_INSIDE on its icon view. While it is selected its icon
        // id becomes 0.
        if (position == 0) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position == selectedPosition) {
                icon = 0;
            }
        }
        ImageShow.getInstance().loadResourceScaled(holder.itemView.getContext(), icon, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        holder.blockView.setText(mask.getName());
        holder.blockView.setTextBackGroundColor(R.color.data_none);
        // The selected tile gets the mask_select background and all others get data_none2.
        if (position == selectedPosition) {
            holder.blockView.getIvIcon().setBackgroundResource(R.color.mask_select);
        } else {
            holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
        }
        holder.blockView.setViewSelect(position == selectedPosition);
        holder.blockView.setShowBarBackGroundColor(R.color.mask_select, 0.7);
        holder.blockView.setSelectColor(R.color.c5);
        updateBarState(holder, position);
    }

    @Override
    public int getItemCount() {
        return masks.size();
    }

    public class MaskViewHolder extends RecyclerView.ViewHolder {

        public DataBlockView blockView;

        public MaskViewHolder(@NonNull View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_mask);
            // The height is itemSize plus 18dp for the label; with the default 72dp the tile is
            // 72dp wide and 90dp tall.
            setItemLayoutSize(this);
        }
    }

    // A second selection of the same item is reported with the "second_check" payload.
    public final void updateSelection(int position) {
        boolean isSame = selectedPosition == position;
        if (!isSame) {
            secondCheck = false;
        }
        int lastPos = selectedPosition;
        selectedPosition = position;

        if (lastPos != position) {
            notifyItemChanged(lastPos, "check");
        }

        // Example: with 2 selected, updateSelection(2) sends "second_check" and sets secondCheck;
        // a further call sends "check" and clears it, so repeats alternate. updateSelection(5)
        // sends "check" to 2 and to 5.
        if (isSame && !secondCheck) {
            notifyItemChanged(position, "second_check");
            secondCheck = true;
        } else {
            notifyItemChanged(position, "check");
            secondCheck = false;
        }
    }

    public void selectItem(int pos) {
        secondCheck = false;
        if (pos != selectedPosition) {
            int lastPos = selectedPosition;
            selectedPosition = pos;
            // Payload 101 goes to both the old and the new tile.
            notifyItemChanged(lastPos, 101);
            notifyItemChanged(pos, 101);
        }
        // selectedPosition already equals pos here and secondCheck is false, so updateSelection
        // takes its same-item path: pos gets "second_check" and secondCheck ends up true.
        updateSelection(pos);
    }

    public final void setItemLayoutSize(MaskViewHolder holder) {
        holder.blockView.getLayoutParams().height = itemSize + DisplayUtil.dpToPx(18.0F);
        holder.blockView.getLayoutParams().width = itemSize;
    }

    public final void updateBarState(MaskViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.blockView.showBar(true);
            if (position == 0) {
                holder.blockView.setShowBarResourceCheck();
            } else if (listener.isItemValid(selectedPosition)) {
                holder.blockView.setShowBarOpen();
            } else {
                holder.blockView.setShowBarClose();
            }
        } else {
            holder.blockView.showBar(false);
        }
    }

    public static int getDefaultItemSize() {
        // This is 72dp converted to pixels for the current screen.
        return DisplayUtil.dpToPx(72.0F);
    }
}
