/*
 * Binds background entities into a plain listing. Each row shows the name, a cover with 8dp
 * rounded corners and a placeholder of the same radius, and a type tag. Row taps go to an optional
 * listener. Unlike the grid adapter it has no added state, no VIP-privilege check and no computed
 * cell size.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.widget.TextView
import app.editor.log.DisplayUtil
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.module.ConfigService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class ShoppingMainBackgroundAdapter(layoutResId: Int, list: ArrayList<BackgroundEntitises.Entities>) :
    BaseQuickAdapter<BackgroundEntitises.Entities, com.chad.library.adapter.base.viewholder.BaseViewHolder>(
            layoutResId,
            list
    ) {

    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun convert(holder: com.chad.library.adapter.base.viewholder.BaseViewHolder, item: BackgroundEntitises.Entities) {
        holder.setText(R.id.tvName, item.cname)
        //封面
        val radius = DisplayUtil.dpToPx(8f)
        ImageShow.getInstance().loadImageTransformed(
            context,
            item.coverUrl,
            holder.getView<GlideImageView>(R.id.ivCover),
            radius,
            ImageDefaults.createCornerDrawable(context, radius)
        )
        // Only payStatus 2 with functions not all free gives the VIP tag in vip_color, and every
        // other case shows the free text in t4. isAllFuncFree is read on each bind, so a change in
        // it appears only after rows rebind.
        if (item.payStatus == 2) {
            if (!ConfigService.getInstance().toolsModule.isAllFuncFree()) {
                holder.getView<TextView>(R.id.tvType).text = "VIP"
                holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.vip_color))
            } else {
                holder.getView<TextView>(R.id.tvType).text = context.getString(R.string.index_txt_free)
                holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.t4))
            }
        } else {
            holder.getView<TextView>(R.id.tvType).text = context.getString(R.string.index_txt_free)
            holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.t4))
        }
        // Set on every bind so a recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(item: BackgroundEntitises.Entities)
    }
}
