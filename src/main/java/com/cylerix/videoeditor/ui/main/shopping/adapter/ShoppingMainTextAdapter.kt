/*
 * Binds TtfInfo entries into rows that paint a background color, load an icon into ivFont, show
 * the entry code in tvName and set a type tag. Row taps are then forwarded to an optional
 * listener. Unlike the cover adapters, the icon is loaded with plain loadImage, with no rounded
 * corners and no placeholder drawable.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.ConfigService
import com.cylerix.model.TtfInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class ShoppingMainTextAdapter(layoutResId: Int, mTextList: ArrayList<TtfInfo>) :
        BaseQuickAdapter<TtfInfo, com.chad.library.adapter.base.viewholder.BaseViewHolder>(
                layoutResId,
                mTextList
        ) {
    private var textSize = 0
    private var listener: OnItemClickListener? = null

    override fun convert(holder: com.chad.library.adapter.base.viewholder.BaseViewHolder, item: TtfInfo) {
        if (textSize == 0) {
            textSize = DisplayUtil.dpToPx(14f)
        }
        val ivBg = holder.getView<ImageView>(R.id.ivBg)
        val ivFont = holder.getView<AppCompatImageView>(R.id.ivFont)
        // bgColor is passed straight to setBackgroundColor, so it must be a packed ARGB color int,
        // not a color resource id.
        ivBg.setBackgroundColor(item.bgColor)
        ImageShow.getInstance().loadImage(context, item.icon, ivFont)
        // The code field, not a display name, fills tvName.
        holder.getView<TextView>(R.id.tvName).text = item.code
        // Same tag rule as the other shopping adapters: VIP in vip_color only for payStatus 2
        // while functions are not all free, otherwise the free text in t4.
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
        // Reattached on each bind so recycled rows report their current entry; nothing happens
        // before setOnItemClickListener is called.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(item: TtfInfo)
    }
}
