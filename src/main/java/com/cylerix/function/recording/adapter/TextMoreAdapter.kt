/*
 * Shows TtfInfo fonts in square grid cells, three per row. fontSource 0 loads a preview image
 * through ImageLoader3; any other value draws info.code in the typeface loaded from local_path.
 * Row taps report the font and its current adapter position.
 */
package com.cylerix.function.recording.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cylerix.R
import com.cylerix.model.TtfInfo
import com.cylerix.view.widgets.LinearGradientTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.editor.log.DisplayUtil
import app.media.ImageLoader3
import app.font.FontCache

class TextMoreAdapter(layoutResId: Int, mGuideList: ArrayList<TtfInfo>) : BaseQuickAdapter<TtfInfo, BaseViewHolder>(layoutResId, mGuideList) {

    /**
     * Cell side in pixels, computed on the first bind and kept for the adapter's lifetime.
     */
    private var itemSize: Int? = null

    private var listener: OnTextMoreListener? = null
    override fun convert(holder: BaseViewHolder, info: TtfInfo) {
        // For example, on a 1080px screen where 10dp is 30px: (1080 - 30 * 5) / 3 = 310px per
        // side.
        if (itemSize == null) {
            // square cells, three per row with 10dp gaps
            itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10f) * 5) / 3
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.width = itemSize!!
        holder.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.height = itemSize!!

        val ivFont = holder.getView<ImageView>(R.id.ivFont)
        val tvFont = holder.getView<LinearGradientTextView>(R.id.tvFont)
        // Exactly one of ivFont and tvFont is visible per row, so recycled cells never show both.
        if (info.fontSource == 0) {
            tvFont.visibility = View.GONE
            ivFont.visibility = View.VISIBLE
            ImageLoader3.loadImageDefault(context, ivFont, info.icon)
        } else {
            ivFont.visibility = View.GONE
            tvFont.visibility = View.VISIBLE
            tvFont.setCustomTypeface(FontCache.loadFromFile(info.local_path))
            // Unlike TextManageAdapter, this sets the text directly rather than through
            // setContent.
            tvFont.text = info.code
        }
        // The position is read at click time so it stays correct after list changes; it may be -1
        // if the holder has been removed.
        holder.itemView.setOnClickListener { listener?.onItemClick(info, holder.adapterPosition) }
    }

    fun setListener(listener: OnTextMoreListener) {
        this.listener = listener
    }

    interface OnTextMoreListener {
        fun onItemClick(info: TtfInfo, pos: Int)
    }
}
