/*
 * Binds ISortApi items into rows using their name, cover and payStatus, with a 14dp rounded cover,
 * a name and a type tag. Row taps are forwarded to an optional listener. The type tag rule repeats
 * the one in the background adapters, so each copy has to be kept in step when labels change.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.widget.TextView
import app.editor.log.DisplayUtil
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.ConfigService
import com.cylerix.model.ISortApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class ShoppingMainStickerAdapter(layoutResId: Int, mSortList: ArrayList<ISortApi>) :
    BaseQuickAdapter<ISortApi, com.chad.library.adapter.base.viewholder.BaseViewHolder>(
        layoutResId,
        mSortList
    ) {
    private var listener: OnItemClickListener? = null

    override fun convert(
        holder: com.chad.library.adapter.base.viewholder.BaseViewHolder,
        item: ISortApi
    ) {
        holder.setText(R.id.tvName, item.name)
        //封面
        val radius = DisplayUtil.dpToPx(14f)
        ImageShow.getInstance().loadImageTransformed(
                context,
                item.cover,
                holder.getView<GlideImageView>(R.id.ivCover),
                radius,
                ImageDefaults.createCornerDrawable(context, radius)
        )
        // The VIP tag in vip_color appears only when payStatus is 2 and not all functions are
        // free. Every other payStatus, or a free-for-all config, gives the free text in t4,
        // re-read on each bind.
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
        // Reattached per bind so a recycled row never reports a stale item; it is a no-op until a
        // listener is set.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(item: ISortApi)
    }
}
