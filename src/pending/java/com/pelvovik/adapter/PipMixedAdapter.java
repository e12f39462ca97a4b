/*
 * Shows picture-in-picture and blend covers, each with an image and a name, and tracks the
 * selected cover. setData fills the list, and each holder's click listener lives in its item
 * view's tag so binding can update its position. A click reports the cover to itemClickListener
 * and then calls updateSelection. updateSelection refreshes rows with "check" or "second_check"
 * payloads, and the payload overload answers every such refresh with a full rebind. The first
 * cover is special: it shows a checkmark when selected.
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

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.CircularProgressView;
import com.pelvovik.ui.widgets.DataBlockView;

import lib.common.utils.DensityUtils;
import lib.edit.listener.EffectClickListener;
import lib.edit.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示 画中画、混合
 */
public class PipMixedAdapter extends BaseRVAdapter<PipMixedAdapter.PipVH> {

    private static final int TYPE_0 = 0;
    private static final int TYPE_1 = 1;

    public final ArrayList<CoverInfo> coverInfos = new ArrayList<>();

    public int itemWidth;
    public Context context;
    public boolean useAltViewType = true;
    public boolean secondCheckArmed;

    public LayoutInflater inflater5;

    public PipMixedAdapter(Context context) {
        this.context = context;
        context.getResources();
        // Width is computed once, as a fifth of the screen; for example, a 1080px screen gives
        // 216px items.
        itemWidth = computeItemWidth();
    }

    public static int computeItemWidth() {
        return DensityUtils.getScreenWidth() / 5;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<CoverInfo> t, int pos) {
        coverInfos.clear();
        if (t != null && t.size() > 0) {
            coverInfos.addAll(t);
        }
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * 某个位置对应的数据
     */
    public CoverInfo getCoverInfo(int pos) {
        // Returns null outside 0..count-1; for example, with 3 covers, pos 3 or -1 gives null.
        if (pos >= 0 && pos <= getItemCount() - 1) {
            return coverInfos.get(pos);
        }
        return null;
    }


    @NonNull
    @Override
    public PipVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent's context and reused for every later holder.
        if (inflater5 == null) {
            inflater5 = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater5.inflate(R.layout.mixed_list_item, parent, false);
        PipVH PipVH = new PipVH(itemView);
        EffectClickListener listener = createClickListener(PipVH.blockView.getProgressView());
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return PipVH;

    }

    @Override
    public void onBindViewHolder(@NonNull PipVH VH, int position) {
        EffectClickListener listener = (EffectClickListener) VH.itemView.getTag();
        listener.setPosition(position);
        // Stores the bound position on the progress view under tag_first so code holding that view
        // can find its row.
        VH.blockView.getProgressView().setTag(R.id.tag_first, position);
        VH.blockView.setTextBackGroundColor(position == 0 ? R.color.data_none : R.color.data_1);
        VH.blockView.setShowBarBackGroundColor(R.color.data_1, 0.7);
        CoverInfo cover = coverInfos.get(position);
        String path = cover.getPath();
        // A non-empty path is loaded center-cropped from the path; otherwise the cover's resource
        // id is shown.
        if (!TextUtils.isEmpty(path)) {
            VH.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(context, VH.blockView.getIvIcon(), path, 0);
        } else {
            int cover1 = cover.getResId();
            if (position == 0) {
                VH.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                VH.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) {
                    cover1 = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.O().g(context, cover1, VH.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }
        VH.blockView.setText(cover.getName());
        updateShowBar(VH, position, "");
    }

    @Override
    public void onBindViewHolder(@NonNull PipVH VH, int position, @NonNull List<Object> payloads) {
        // Empty payloads go to the base class. Otherwise the first payload is cast to String,
        // which throws if it is another type, and the row is fully rebound.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(VH, position, payloads);
        } else {
            String name = (String) payloads.get(0);
            onBindViewHolder(VH, position);
        }
    }

    @Override
    public int getItemCount() {
        return coverInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns TYPE_0 while useAltViewType is true, otherwise TYPE_1, for every position.
        return useAltViewType ? TYPE_0 : TYPE_1;
    }

    /**
     * 选中某项；再次点击已选中的项时在 "check" 和 "second_check" 之间切换
     */
    public final void updateSelection(int nextPosition) {
        // Trace: moving from 1 to 2 sends "check" to both rows and disarms. Tapping 2 again sends
        // "second_check" and arms. A third tap sends "check" and disarms, so repeated taps
        // alternate.
        int previousPosition = this.selectedPosition;
        boolean alreadySelected = previousPosition == nextPosition;
        if (!alreadySelected) {
            secondCheckArmed = false;
        }
        this.selectedPosition = nextPosition;
        if (previousPosition != nextPosition) {
            notifyItemChanged(previousPosition, "check");
        }
        if (!alreadySelected || secondCheckArmed) {
            notifyItemChanged(nextPosition, "check");
            secondCheckArmed = false;
        } else {
            notifyItemChanged(nextPosition, "second_check");
            secondCheckArmed = true;
        }
    }

    public final void applyItemSize(PipVH PipVH) {
        // Height is item width plus 18dp; for example, at density 3 with a 216px width the block
        // is 216 + 54 = 270px tall.
        int imageHeight = DensityUtils.dip2px(18.0F) + itemWidth;
        PipVH.blockView.getLayoutParams().height = imageHeight;
        PipVH.blockView.getLayoutParams().width = itemWidth;
    }

    public final void updateShowBar(PipVH PipVH, int position, String payload) {
        CoverInfo ci = getCoverInfo(position);
        // The bar is shown for a selected cover only when its resource id is 0, open or closed as
        // itemClickListener decides. A selected cover with a non-zero id keeps whatever bar state
        // the view had, and unselected covers hide it.
        if (position == selectedPosition) {
            if (ci.getResId() == 0) {
                PipVH.blockView.showBar(true);
                if (itemClickListener.isShowSeekBar(selectedPosition)) {
                    PipVH.blockView.setShowBarOpen();
                } else {
                    PipVH.blockView.setShowBarClose();
                }
            }

        } else {
            PipVH.blockView.showBar(false);
        }
    }

    public final EffectClickListener createClickListener(CircularProgressView pBar) {
        return new EffectClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The listener is told before updateSelection runs, so during onItemClick
                // selectedPosition still holds the previous item.
                if (selectedPosition != position || checkable) {
                    if (itemClickListener != null) {

                        itemClickListener.onItemClick(position, getCoverInfo(position));
                    }
                    selectAt(PipMixedAdapter.this, position);
                }
            }

            @Override
            public int getClickInterval() {
                return 0;
            }
        };
    }

    public class PipVH extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public PipVH(View view) {
            super(view);
            blockView = view.findViewById(R.id.view_block);
            // Safe to size here because the constructor set itemWidth before any holder is
            // created.
            applyItemSize(this);
        }

    }

    public static void selectAt(PipMixedAdapter adapter, int pos) {
        adapter.updateSelection(pos);
    }

    public static void applyItemSizeFor(PipMixedAdapter adapter, PipVH PipVH) {
        adapter.applyItemSize(PipVH);
    }

}
