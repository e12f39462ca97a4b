/*
 * Shows the speed-curve presets as a row of icon-and-name blocks and tracks which one is selected.
 * setCurves fills the list with a clone() of each given entry, and updateCurve and selectById
 * later change one entry or the selection by id. onCreateViewHolder sets itemSize before building
 * the holder, because the CurveVH constructor sizes its block from that field. It also stores a
 * click listener in the item view's tag. onBindViewHolder reads that listener back and gives it
 * the current position, and a click then moves the selection and reports the clicked curve to
 * listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.pelvovik.model.CurveInfo;
import com.cylerix.view.widgets.DataBlockView;

import app.editor.host.IndexedClickListener;
import app.editor.log.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线变速
 */

public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.CurveVH> {

    /**
     * Holds the clone() results from setCurves, but updateCurve can put a caller's object straight
     * in.
     */
    public final List<CurveInfo> curves = new ArrayList<>();

    /**
     * Item width in pixels, set in onCreateViewHolder; applyItemSize reads it.
     */
    public int itemSize;

    public SpeedCurveAdapter(Context context) {

    }

    /**
     * A null or empty list leaves the adapter empty; pos is stored without a range check.
     */
    public void setCurves(ArrayList<CurveInfo> t, int pos) {
        curves.clear();
        if (t != null && t.size() > 0) {
            for (CurveInfo ci : t) {
                curves.add(ci.clone());
            }
        }
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CurveVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speed_curve, parent, false);
        itemSize = getDefaultSize();
        IndexedClickListener clickListener = new IndexedClickListener() {

            @Override
            public void onThrottledClick(View view) {
                // Only reacts to a click on a different item, unless selectable is set, in which
                // case clicking the selected item reports it again.
                if (selectedPosition != index || selectable) {
                    selectedPosition = index;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChanged(index, curves.get(index));
                    }
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return new CurveVH(itemView);
    }

    /**
     * 72dp converted to pixels for the current screen density.
     */
    public int getDefaultSize() {
        return DisplayUtil.dpToPx(72.0F);
    }

    /**
     * 根据id选中曲线
     */
    public void selectById(int mId) {
        // Stops at the first matching id. It refreshes nothing when the id is already selected or
        // when no curve matches.
        for (int i = 0; i < curves.size(); i++) {
            if (curves.get(i).getId() == mId) {
                if (selectedPosition != i) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * 曲线数据 更新单个数据源
     */
    public void updateCurve(CurveInfo ci) {
        // Ignores null curves and ids of zero or below. A match is replaced by the given object,
        // not a clone, and only that row is refreshed.
        if (ci == null || ci.getId() <= 0) return;
        for (int i = 0; i < curves.size(); i++) {
            if (curves.get(i).getId() == ci.getId()) {
                curves.set(i, ci);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CurveVH holder, int position) {
        // Holders are recycled, so the listener created in onCreateViewHolder must be handed the
        // position each time the holder is bound.
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        CurveInfo ci = curves.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int cover = ci.getDrawbleId();
        // The first item is special: when it is selected, its icon becomes a checkmark instead of
        // its own drawable.
        if (position == 0) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position == selectedPosition) {
                cover = R.drawable.svg_checkmark_1_24dp_t3;
            }
        }
        ImageShow.getInstance().loadResourceScaled(holder.itemView.getContext(), cover, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        holder.blockView.setText(ci.getName());
        holder.blockView.setTextBackGroundColor(R.color.data_none);
        // The selected item shows the bar and the selection mask, except the first item, which
        // only gets the checkmark.
        if (position == selectedPosition && position != 0) {
            holder.blockView.showBar(true);
            holder.blockView.getIvIcon().setBackgroundResource(R.color.mask_select);
        } else {
            holder.blockView.showBar(false);
            holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
        }

        holder.blockView.setShowBarEdit();
        holder.blockView.setViewSelect(position == selectedPosition);
        holder.blockView.setShowBarBackGroundColor(R.color.black, 0.3);
        holder.blockView.setSelectColor(R.color.curve_frame_line);
    }

    @Override
    public int getItemCount() {
        return curves.size();
    }

    public class CurveVH extends RecyclerView.ViewHolder {

        public DataBlockView blockView;


        public CurveVH(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_curve);
            applyItemSize(this);
        }

    }

    public final void applyItemSize(CurveVH holder) {
        // Height is itemSize plus 18dp. For example, at density 2 with itemSize 144px the block is
        // 144px wide and 144 + 36 = 180px tall.
        int imageHeight = DisplayUtil.dpToPx(18.0F) + itemSize;
        holder.blockView.getLayoutParams().height = imageHeight;
        holder.blockView.getLayoutParams().width = itemSize;
    }

    /**
     * Returns the live list, not a copy, as a raw List.
     */
    public static List getCurves(SpeedCurveAdapter adapter) {
        return adapter.curves;
    }

    public static void applyItemSizeFor(SpeedCurveAdapter adapter, CurveVH holder) {
        adapter.applyItemSize(holder);
    }
}
