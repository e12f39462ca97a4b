/*
 * Binds TextManageInfo entries into square grid cells whose size is computed once. Type 1 entries
 * are tiles showing a t1-tinted drawable and a name. All other entries are fonts with a delete
 * button. A font is drawn either as its code text in a typeface loaded through FontCache
 * (fontSource 1) or as a preview image loaded by ImageShow. Taps, long presses and delete taps go
 * to OnTextManageListener; the long press passes the view holder rather than the item.
 */
package com.cylerix.function.recording.adapter

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.model.TextManageInfo
import com.cylerix.view.widgets.LinearGradientTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow

import app.editor.log.DisplayUtil
import app.ui.res.DrawableTints
import app.font.FontCache

class TextManageAdapter(layoutResId: Int, mGuideList: ArrayList<TextManageInfo>) : BaseQuickAdapter<TextManageInfo, BaseViewHolder>(layoutResId, mGuideList) {

    private var listener: OnTextManageListener? = null

    /**
     * Cell side in pixels, computed on the first bind from the screen width and never recomputed
     * afterwards.
     */
    private var itemSize: Int? = null

    override fun convert(holder: BaseViewHolder, info: TextManageInfo) {
        // For example, on a 1080px screen where 10dp is 30px: (1080 - 30 * 5) / 4 = 232px per
        // side.
        if (itemSize == null) {
            // square cells, four per row with 10dp gaps
            itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10f) * 5) / 4
        }
        // The same value is used for width and height so each cell stays square.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.width = itemSize!!
        holder.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.height = itemSize!!
        val llLayout = holder.getView<LinearLayout>(R.id.llLayout)
        val ivIcon = holder.getView<GlideImageView>(R.id.ivIcon)
        val ivFont = holder.getView<AppCompatImageView>(R.id.ivFont)
        val flDel = holder.getView<FrameLayout>(R.id.flDel)
        val tvFont = holder.getView<LinearGradientTextView>(R.id.tvFont)
        if (info.type == 1) {
            llLayout.visibility = View.VISIBLE
            ivFont.visibility = View.GONE
            flDel.visibility = View.GONE
            tvFont.visibility = View.GONE
            DrawableTints.setImageResourceTinted(ivIcon, info.drawbleId, R.color.t1)
            holder.setText(R.id.tvName, info.name)
        } else {
            llLayout.visibility = View.GONE
            // ivFont is shown here, but the fontSource branch below may hide it again.
            ivFont.visibility = View.VISIBLE
            flDel.visibility = View.VISIBLE
            if (info.ttfInfo.fontSource == 1) {
                ivFont.visibility = View.GONE
                tvFont.visibility = View.VISIBLE
                // fontSource 1 renders the font from its local file rather than from a preview
                // image.
                tvFont.setCustomTypeface(FontCache.loadFromFile(info.ttfInfo.local_path))
                // Both colour arguments are the same white, with the size given as 14dp in pixels.
                tvFont.setContent(info.ttfInfo.code, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), DisplayUtil.dpToPx(14f))
            } else {
                ivFont.visibility = View.VISIBLE
                tvFont.visibility = View.GONE
                ImageShow.getInstance().loadWithPlaceholderId(context, info.ttfInfo.icon, ivFont, ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading)
            }
        }

        // adapterPosition is read at tap time, not captured at bind, so it tracks moves and
        // deletions. It is RecyclerView.NO_POSITION (-1) once the holder is detached from the
        // adapter.
        holder.itemView.setOnClickListener { listener?.onItemClick(info, holder.adapterPosition) }

        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(holder)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

        flDel.setOnClickListener {
            listener?.onDeleteClick(info, holder.adapterPosition)
        }
    }

    fun setListener(listener: OnTextManageListener) {
        this.listener = listener
    }

    interface OnTextManageListener {
        fun onDeleteClick(info: TextManageInfo, pos: Int)
        fun onItemClick(info: TextManageInfo, pos: Int)
        fun onItemLongClick(holder: RecyclerView.ViewHolder)
    }
}
