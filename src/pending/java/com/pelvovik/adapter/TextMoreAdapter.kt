/*
 * Binds TtfInfo fonts into square tiles, three per row, showing either a preview image or sample
 * text in the font itself. Taps go to one optional ItemClickListener and are ignored when none is
 * set.
 */
package com.pelvovik.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import app.base.util.DensityUtils
import app.common.kit.res.font.cache.TypefaceCache
import app.edit.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.TtfInfo
import com.pelvovik.ui.widgets.LinearGradientTextView

class TextMoreAdapter(layoutResId: Int, mGuideList: ArrayList<TtfInfo>) : BaseQuickAdapter<TtfInfo, BaseViewHolder>(layoutResId, mGuideList) {

    private var itemSize: Int? = null
    private var listener: ItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: TtfInfo) {
        if (itemSize == null)
            // The same five 10dp gaps as the four-column grid, split three ways: at 1080px and 3x
            // density, (1080 - 150) / 3 = 310px.
            itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(10f) * 5) / 3

        helper.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.width = itemSize!!
        helper.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.height = itemSize!!

        val ivFont = helper.getView<ImageView>(R.id.ivFont)
        val tvFont = helper.getView<LinearGradientTextView>(R.id.tvFont)

        // Only fontSource 0 uses the icon image; every other value is treated as a local font and
        // renders its code in the typeface cached for local_path.
        if (item.fontSource == 0) {
            tvFont.visibility = View.GONE
            ivFont.visibility  = View.VISIBLE
            ImageLoader.display(
                context,
                ivFont,
                item.icon
            )
        } else {
            ivFont.visibility = View.GONE
            tvFont.visibility = View.VISIBLE
            tvFont.setCustomTypeface(TypefaceCache.get(item.local_path))
            tvFont.text = item.code
        }

        // adapterPosition is read at tap time, so it reflects moves made after binding.
        helper.itemView.setOnClickListener {
            listener?.onItemClick(item, helper.adapterPosition)
        }

    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    interface ItemClickListener {
        fun onItemClick(item: TtfInfo, position: Int)
    }

}
