/*
 * Shows mask choices as DataBlockViews, marks the selected one with a colored background and a
 * bar, and reports taps to the base adapter's listener by position only. Each item view keeps one
 * EffectClickListener in its tag, repositioned on every bind. The bar state asks that listener
 * whether a seek bar applies to the selected item. setSelectedPosition3 and updateSelection track
 * a repeat tap through secondChecked and redraw only the affected rows with payloads, while taps
 * and setIcons redraw every row.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.TextIcon;
import com.pelvovik.ui.widgets.DataBlockView;

import app.core.utils.DensityUtils;
import app.editor.listener.EffectClickListener;

import java.util.ArrayList;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskViewHolder> {
    private ArrayList<TextIcon> icons = new ArrayList<>();
    private int itemSize;
    /**
     * True after the selected item has been tapped again once; it is cleared when another item is
     * selected.
     */
    private boolean secondChecked;

    /**
     * 72 dp in pixels, for example 216 px at a density of 3.
     */
    public static int getDefaultItemSize() {
        return DensityUtils.dpToPx(72.0F);
    }


    /**
     * Replaces the icons and always resets the selection to the first item.
     */
    public void setIcons(ArrayList<TextIcon> icons) {
        this.icons.clear();
        if (icons != null && icons.size() > 0) {
            this.icons.addAll(icons);
        }

        selectedPosition = 0;
        notifyDataSetChanged();
    }

    private EffectClickListener createClickListener() {
        return new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                // A listener whose position is -1 ignores the tap.
                if (position == -1) {
                    return;
                }
                if (selectedPosition == position && !checkable) {
                    return;
                }
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, null);
                }
            }

            @Override
            public int getClickInterval() {
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull MaskViewHolder holder, int position) {
        EffectClickListener clickListener = (EffectClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        TextIcon item = icons.get(position);

        int drawResId = item.getDrawbleId();
        // While the first item is selected, its icon resource becomes 0, and its bar shows the
        // check state set by updateBarState.
        if (position == 0) {
            //第一个默认选中
            holder.dataView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position == selectedPosition) {
                drawResId = 0;
            }
        }
        ImageShow.getInstance().loadResource(
                holder.itemView.getContext(),
                drawResId,
                holder.dataView.getIvIcon(),
                ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);

        holder.dataView.setText(item.getName());
        holder.dataView.setTextBackGroundColor(R.color.data_none);
        if (position == selectedPosition) {
            holder.dataView.getIvIcon().setBackgroundResource(R.color.mask_select);
        } else {
            holder.dataView.getIvIcon().setBackgroundResource(R.color.data_none2);
        }
        holder.dataView.setViewSelect(position == selectedPosition);
        holder.dataView.setShowBarBackGroundColor(R.color.mask_select, 0.7);
        holder.dataView.setSelectColor(R.color.c5);
        updateBarState(holder, position);
    }

    @NonNull
    @Override
    public MaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask, parent, false);
        // Set before the holder is built, since the holder's constructor calls applyHolderSize
        // with this value.
        itemSize = getDefaultItemSize();
        MaskViewHolder holder = new MaskViewHolder(itemView);
        EffectClickListener clickListener = createClickListener();
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return holder;
    }


    /**
     * A tap on a new item redraws the old item and the new item with the check payload. Repeat
     * taps on the selected item alternate: the first repeat sends second_check and sets
     * secondChecked, and the next sends check and clears it.
     */
    private void updateSelection(int pos) {
        int oldSelected = selectedPosition;
        //是否再次点击效果
        boolean reChecked = (selectedPosition == pos);
        if (!reChecked) {
            secondChecked = false;
        }
        selectedPosition = pos;

        if (oldSelected != pos) {
            notifyItemChanged(oldSelected, "check");
        }

        if (reChecked && !secondChecked) {
            notifyItemChanged(pos, "second_check");
            secondChecked = true;
        } else {
            notifyItemChanged(pos, "check");
            secondChecked = false;
        }
    }

    /**
     * Clears secondChecked, moves the selection and redraws the old and new rows with payload 101,
     * then calls updateSelection, which now sees a repeat, so every call ends by sending
     * second_check for the position and setting secondChecked. Moving from 2 to 4 notifies rows 2
     * and 4 with 101, then row 4 with second_check.
     */
    public void setSelectedPosition3(int position) {
        secondChecked = false;
        if (position != this.selectedPosition) {
            int oldSelected = selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(oldSelected, 101);
            notifyItemChanged(selectedPosition, 101);
        }
        updateSelection(position);
    }

    public void applyHolderSize(MaskViewHolder holder) {
        // The height is the item size plus 18 dp, and the width is the item size.
        holder.dataView.getLayoutParams().height = this.itemSize + DensityUtils.dpToPx(18.0F);
        holder.dataView.getLayoutParams().width = this.itemSize;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    private void updateBarState(MaskViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.dataView.showBar(true);
            if (position == 0) {
                holder.dataView.setShowBarResourceCheck();
            } else if (itemClickListener.isShowSeekBar(selectedPosition)) {
                holder.dataView.setShowBarOpen();
            } else {
                holder.dataView.setShowBarClose();
            }
        } else {
            holder.dataView.showBar(false);
        }
    }

    class MaskViewHolder extends RecyclerView.ViewHolder {
        DataBlockView dataView;

        public MaskViewHolder(View itemView) {
            super(itemView);
            dataView = (DataBlockView) itemView.findViewById(R.id.view_mask);
            applyHolderSize(this);
        }
    }
}
