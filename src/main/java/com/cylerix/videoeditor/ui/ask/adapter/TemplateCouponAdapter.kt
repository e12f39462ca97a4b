/*
 * Binds IntBounds items into fixed-size grid cells, using start as the title's text resource and
 * end as the icon's image resource, and passes a tap to itemClickListener. The cell size is
 * computed on the first bind and reused for every later item, and a tapped cell stays disabled
 * until it is bound again.
 */
package com.cylerix.videoeditor.ui.ask.adapter

import app.model.bounds.IntBounds
import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow

class TemplateCouponAdapter protected constructor() : BaseQuickAdapter<IntBounds, BaseViewHolder>(0) {
    var itemWidth = 0
    var itemHeight = 0
    override fun convert(helper: BaseViewHolder, item: IntBounds) {
        // Two columns across the screen, keeping a 465:420 aspect ratio
        if (itemWidth == 0) {
            // For example, a 1080 px wide screen where 20 dp is 60 px gives (1080 - 60) / 2 = 510
            // px wide, then 510 * 420 / 465 = 460 px high.
            itemWidth = ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20f)) / 2).toInt()
            itemHeight = (itemWidth * 420f / 465).toInt()
        }
        helper.itemView.layoutParams.width = itemWidth
        helper.itemView.layoutParams.height = itemHeight
        helper.setText(R.id.tvTitle, item.start)
        ImageShow.getInstance().loadResourceInto(context, item.end, helper.getView<GlideImageView>(R.id.ivIcon))
        helper.itemView.isEnabled = true
        helper.itemView.setOnClickListener {
            it.isEnabled = false
            itemClickListener?.onCouponClick(item)
        }
    }

    var itemClickListener: OnCouponClickListener? = null

    interface OnCouponClickListener {
        fun onCouponClick(coupon: IntBounds)
    }

}
