/*
 * Binds template entries into fixed-size cards, where the card size is worked out once from the
 * screen width and containerWidth and then reused for every row. The row whose data index equals
 * selectedPosition gets a highlighted card background and a visible selection marker; every other
 * row is transparent with the marker hidden. Each row also loads its cover, sets the name and
 * shows or hides a VIP marker. Changing selectedPosition only redraws rows after the adapter is
 * notified.
 */
package com.cylerix.function.template.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.function.template.model.AETemplateInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow

class TemplateRecommendAdapter(
    private var containerWidth: Int,
    layoutResId: Int,
    infoList: ArrayList<AETemplateInfo>
) : BaseQuickAdapter<AETemplateInfo, BaseViewHolder>(layoutResId, infoList) {
    /**
     * Index into the data list, not the adapter position, so header views are not counted; the
     * default of 0 selects the first entry.
     */
    var selectedPosition = 0

    private var itemWidth = 0

    private var itemHeight = 0

    override fun convert(holder: BaseViewHolder, item: AETemplateInfo) {
        // Zero means the size has not been computed yet, and later changes to containerWidth are
        // not picked up. Example at 3 px per dp on a 1080 px screen: width = (1080 − 156) / 4.3 →
        // 214 and height = 214 × 231 / 172 → 287. With containerWidth 450, 287 > 450 − 201, so
        // height becomes 450 − 264 = 186 and width becomes 186 × 172 / 231 → 138.
        if (itemWidth == 0) {
            itemWidth = ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(52f)) / 4.3).toInt()
            itemHeight = itemWidth * 231 / 172
            if (itemHeight > containerWidth - DisplayUtil.dpToPx(67f)) {
                itemHeight = (containerWidth - DisplayUtil.dpToPx(88f)).toInt()
                itemWidth = itemHeight * 172 / 231
            }
        }
        val cardView = holder.getView<CardView>(R.id.view_card)
        cardView.layoutParams.width = itemWidth
        cardView.layoutParams.height = itemHeight
        holder.getView<TextView>(R.id.tv_name).layoutParams.width = itemWidth
        // Subtracting the header count turns the adapter position into a data index that can be
        // compared with selectedPosition.
        if (holder.layoutPosition - headerLayoutCount == selectedPosition) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.c5))
            holder.setVisible(R.id.ll_select, true)
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            holder.setVisible(R.id.ll_select, false)
        }
        // 缩略图
        val imageView = holder.getView<ImageView>(R.id.iv_icon)
        // Square covers count as wide and use fit-center; taller covers are center-cropped.
        if (item.coverWidth >= item.coverHeight) {
            ImageShow.getInstance().loadIntoViewScaled(context, item.iconPath, imageView, ImageShow.ImageScaleType.SCALETYPE_FITCENTER)
        } else {
            ImageShow.getInstance().loadIntoViewScaled(context, item.iconPath, imageView, ImageShow.ImageScaleType.SCALETYPE_CENTERCROP)
        }
        // 标题名字
        holder.setText(R.id.tv_name, item.name)
        // 会员标志
        holder.setVisible(R.id.tvVip, item.isVipContent)
    }
}
