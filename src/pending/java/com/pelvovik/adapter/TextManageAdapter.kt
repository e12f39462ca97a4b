/*
 * Binds TextManageInfo items into square grid tiles, four per row. Type 1 items render as a tinted
 * icon with a name; every other type renders as a font tile with a delete button, drawn either as
 * sample text in a locally loaded typeface or as a preview image. Clicks, long presses and delete
 * taps go to the single ItemActionListener given to setItemActionListener; with none set they are
 * ignored.
 */
package com.pelvovik.adapter

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.base.util.DensityUtils
import app.common.kit.DrawableTintUtil
import app.common.kit.res.font.cache.TypefaceCache
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R
import com.pelvovik.model.TextManageInfo
import com.pelvovik.ui.widgets.LinearGradientTextView

class TextManageAdapter(layoutResId: Int, mGuideList: ArrayList<TextManageInfo>) : BaseQuickAdapter<TextManageInfo, BaseViewHolder>(layoutResId, mGuideList) {

    /**
     * Tile edge in pixels, computed on the first bind and reused for every later tile.
     */
    private var itemSize: Int? = null
    private var listener: ItemActionListener? = null

    override fun convert(helper: BaseViewHolder, item: TextManageInfo) {

        if (itemSize == null)
            // Screen width minus five 10dp gaps, split into four columns; at 1080px and 3x density
            // that is (1080 - 150) / 4 = 232 after integer division.
            itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(10f) * 5) / 4

        helper.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.width = itemSize!!
        helper.itemView.findViewById<RelativeLayout>(R.id.rlLayout).layoutParams.height = itemSize!!

        val llLayout = helper.getView<LinearLayout>(R.id.llLayout)
        val ivIcon = helper.getView<GlideImageView>(R.id.ivIcon)
        val ivFont = helper.getView<AppCompatImageView>(R.id.ivFont)
        val flDel = helper.getView<FrameLayout>(R.id.flDel)
        val tvFont = helper.getView<LinearGradientTextView>(R.id.tvFont)

        // Each branch sets the visibility of every view it uses, because a recycled holder keeps
        // whatever the previous item left showing.
        if (item.type == 1) {
            llLayout.visibility = View.VISIBLE
            ivFont.visibility = View.GONE
            flDel.visibility = View.GONE
            tvFont.visibility = View.GONE
            DrawableTintUtil.setTintedImage(
                ivIcon,
                item.drawbleId,
                R.color.t1
            )
            helper.setText(R.id.tvName, item.name)
        } else {
            llLayout.visibility = View.GONE
            ivFont.visibility = View.VISIBLE
            flDel.visibility = View.VISIBLE

            // fontSource 1 draws the font's code string in the typeface cached for local_path, in
            // white at 14dp; any other value loads the icon image fit-centered with a loading
            // placeholder.
            if (item.ttfInfo.fontSource == 1) {
                ivFont.visibility = View.GONE
                tvFont.visibility = View.VISIBLE
                tvFont.setCustomTypeface(TypefaceCache.get(item.ttfInfo.local_path))
                tvFont.setContent(
                    item.ttfInfo.code,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    DensityUtils.dp2px(14f)
                )
            } else {
                ivFont.visibility = View.VISIBLE
                tvFont.visibility = View.GONE
                ImageShow.O().o(context, item.ttfInfo.icon, ivFont, com.syvitia.imageshow.ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading)
            }
        }

        // The position is read when the tap happens, not at bind time, so an item moved since
        // binding reports where it is now.
        helper.itemView.setOnClickListener {
            listener?.onItemClick(item, helper.adapterPosition)
        }

        helper.itemView.setOnLongClickListener {
            listener?.onItemLongClick(helper)
            // Returning true consumes the long press, so no click follows it.
            true
        }

        flDel.setOnClickListener {
            listener?.onItemDelete(item, helper.adapterPosition)
        }
    }

    fun setItemActionListener(listener: ItemActionListener) {
        this.listener = listener
    }

    interface ItemActionListener {
        fun onItemClick(item: TextManageInfo, position: Int)
        fun onItemLongClick(viewHolder: RecyclerView.ViewHolder)
        fun onItemDelete(item: TextManageInfo, position: Int)
    }

}
