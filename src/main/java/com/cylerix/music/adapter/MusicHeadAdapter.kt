/*
 * Binds music categories into a three-column grid of icon-and-name cells. Each bind picks the icon
 * source and sets the name. It then positions the cell by its column, using a third of the screen
 * width and a 15dp outer margin on the edge columns. Taps go to the optional CategoryClickListener
 * registered through setListener.
 */
package com.cylerix.music.adapter

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.core.api.entities.MusicCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow

class MusicHeadAdapter constructor(layoutResId: Int, data: ArrayList<MusicCategory>) :
    BaseQuickAdapter<MusicCategory, BaseViewHolder>(layoutResId, data) {
    interface CategoryClickListener {
        fun onCategoryClick(musicCategory: MusicCategory)
    }

    private var listener: CategoryClickListener? = null

    fun setListener(listener: CategoryClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // An empty list reports 0 instead of the base count, so nothing extra that the base
        // adapter might count is shown.
        return if (data.isEmpty()) 0 else super.getItemCount()
    }

    override fun convert(holder: BaseViewHolder, item: MusicCategory) {
        val tvSectionHeader = holder.getView<TextView>(R.id.tvCategory)
        val ivCategory = holder.getView<ImageView>(R.id.ivCategory)
        val llHead = holder.getView<LinearLayout>(R.id.llHead)

        // Id -2 always gets the bundled local-download icon. Otherwise a non-empty icon URL is
        // loaded, and a missing one falls back to the default cover.
        if (item.categoryId == -2) {
            ivCategory.setImageDrawable(context.getDrawable(R.drawable.ic_ima_cover_local_download))
        } else if (!TextUtils.isEmpty(item.categoryIcon)) {
            ImageShow.getInstance()
                .loadImage(context, item.categoryIcon, ivCategory)
        } else {
            ivCategory.setImageDrawable(context.getDrawable(R.drawable.ic_music_default_cover))
        }
        if (!TextUtils.isEmpty(item.categoryName)) {
            tvSectionHeader.text = item.categoryName
        } else {
            tvSectionHeader.text = ""
        }

        // Set on every bind so that a click reports the item currently bound to this recycled
        // view.
        holder.itemView.setOnClickListener {
            listener?.onCategoryClick(item)
        }

        val layoutParams = llHead.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = DisplayUtil.getScreenWidth() / 3
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // The column comes from the item's index. Index 4 gives 1, which is centered with no
        // margins; index 5 gives 2, which is end-aligned with a 15dp right margin.
        val itemPosition = getItemPosition(item) % 3
        when (itemPosition) {
            0 -> {
                llHead.gravity = Gravity.START
                layoutParams.setMargins(DisplayUtil.dpToPx(15f), 0, 0, 0)
            }
            2 -> {
                llHead.gravity = Gravity.END
                layoutParams.setMargins(0, 0, DisplayUtil.dpToPx(15f), 0)
            }
            else -> {
                llHead.gravity = Gravity.CENTER
                layoutParams.setMargins(0, 0, 0, 0)
            }
        }
    }

    // 重写getItem方法
    override fun getItem(position: Int): MusicCategory {
        return data[position]
    }
}
