/*
 * Binds guide entries to grid cells: each cell gets a title, a cover image and a click that passes
 * the bound entry to the registered listener.
 */
package com.cylerix.videoeditor.ui.main.tutorials.adapter

import android.view.View
import android.widget.FrameLayout

import com.cylerix.android.videoeditor.R
import com.cylerix.core.api.entities.GuideEntities
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow

import app.editor.log.DisplayUtil

class TutorialsListAdapter(layout: Int, mGuideList: ArrayList<GuideEntities.Entities>) : BaseQuickAdapter<GuideEntities.Entities, BaseViewHolder>(layout, mGuideList) {
    private var itemWidth: Int? = null
    private var listener: OnGuideClickListener? = null

    /**
     * Cell width is computed on the first bind and reused: half of the screen width minus 50dp.
     * Height keeps a 160:100 ratio. On a 1080px screen where dpToPx(50f) returns 150, width is
     * (1080-150)/2 = 465 and height is 465*100/160 = 290 after integer division.
     */
    override fun convert(helper: BaseViewHolder, item: GuideEntities.Entities) {
        if (null == itemWidth) {
            itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(50f)) / 2
        }
        (helper.itemView.findViewById<View>(R.id.viewFrameLayout) as FrameLayout).layoutParams.width = itemWidth as Int
        (helper.itemView.findViewById<View>(R.id.viewFrameLayout) as FrameLayout).layoutParams.height = itemWidth!! * 100 / 160
        helper.setText(R.id.tvName, item.title)
        ImageShow.getInstance().loadIntoView(context, item.cover, helper.getView<View>(R.id.ivCover) as GlideImageView)
        // The click handler is replaced on every bind so it refers to the item now shown. With no
        // listener set, clicks do nothing.
        helper.itemView.setOnClickListener {
            listener?.onGuideClick(item)
        }
    }

    fun setListener(listener: OnGuideClickListener) {
        this.listener = listener
    }

    interface OnGuideClickListener {
        fun onGuideClick(item: GuideEntities.Entities)
    }
}
