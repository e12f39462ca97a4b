/*
 * Shows recommended templates as fixed-size thumbnail cards through BaseQuickAdapter and
 * highlights one selected position. The card size is derived from the screen width on the first
 * convert call and cached in fields for all later items. setSelectedPosition only stores the
 * index, and the highlight appears on the next bind of each row.
 */
package com.pelvovik.template.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.template.model.AETemplateInfo;

import base.display.metrics.DensityUtils;

import java.util.ArrayList;

public final class TemplateRecommendAdapter extends BaseQuickAdapter<AETemplateInfo, BaseViewHolder> {
    /**
     * Upper bound used to shrink item height so cards fit the parent.
     */
    private int parentWidth;
    private int itemWidth, itemHeight;
    private int selectedPosition;

    public TemplateRecommendAdapter(int parentWidth, int layoutResId, ArrayList<AETemplateInfo> mInfoList) {
        super(layoutResId, mInfoList);
        this.parentWidth = parentWidth;
    }

    @Override
    public void convert(BaseViewHolder holder, AETemplateInfo item) {
        ImageView iconIv;
        // Item size is computed once: about 4.3 items per screen width, shrunk if too tall
        if (itemWidth == 0) {
            // Example: a 1080 px screen where 52dp is 156 px gives (1080-156)/4.3 = 214, and
            // height 214*231/172 = 287.
            itemWidth = (int) ((DensityUtils.getScreenWidth() - DensityUtils.dpToPx(52)) / 4.3);
            itemHeight = itemWidth * 231 / 172;
            // When the height passes parentWidth minus 67dp, it is set to parentWidth minus 88dp
            // and the width is recomputed at the same 172:231 ratio.
            if (itemHeight > parentWidth - DensityUtils.floatDpToPx(67.0F)) {
                itemHeight = parentWidth - DensityUtils.floatDpToPx(88.0F);
                itemWidth = itemHeight * 172 / 231;
            }
        }

        CardView cardView = holder.getView(R.id.view_card);
        cardView.getLayoutParams().width = itemWidth;
        cardView.getLayoutParams().height = itemHeight;
        TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.getLayoutParams().width = itemWidth;

        // Header rows are subtracted, so selectedPosition is an index into the data list.
        if (holder.getLayoutPosition() - getHeaderLayoutCount() == selectedPosition) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.c5));
            holder.setVisible(R.id.ll_select, true);
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            holder.setVisible(R.id.ll_select, false);
        }

        iconIv = holder.getView(R.id.iv_icon);

        // Landscape or square covers fit inside the card; portrait covers are center-cropped.
        if (item.getCoverWidth() >= item.getCoverHeight()) {
            ImageShow.getInstance().loadWithScaleType(getContext(), item.getIconPath(), iconIv, ImageShow.ImageScaleType.SCALETYPE_FITCENTER);
        } else {
            ImageShow.getInstance().loadWithScaleType(getContext(), item.getIconPath(), iconIv, ImageShow.ImageScaleType.SCALETYPE_CENTERCROP);
        }

        holder.setText(R.id.tv_name, item.getName());
        holder.setVisible(R.id.tvVip, item.isVipContent());
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Does not notify, so rows update only when they are rebound.
     */
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
