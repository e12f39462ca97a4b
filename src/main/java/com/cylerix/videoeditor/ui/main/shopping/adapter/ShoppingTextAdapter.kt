/*
 * Binds font entries for a list: the code as the name, the icon fitted to the centre with a
 * loading placeholder, and a background colour. It adds a VIP or free label. Card taps go to an
 * optional listener that receives the bound entry.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.ConfigService
import com.cylerix.model.TtfInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

/**
 * 字体适配器
 */
class ShoppingTextAdapter(layoutResId: Int, mTextList: ArrayList<TtfInfo>) :
        BaseQuickAdapter<TtfInfo, BaseViewHolder>(layoutResId, mTextList) {


    private var listener: TextClickListener? = null

    interface TextClickListener {
        fun onItemClick(info: TtfInfo)
    }

    override fun convert(holder: BaseViewHolder, info: TtfInfo) {
        holder.setText(R.id.tvName, info.code)
        ImageShow.getInstance().loadWithPlaceholderId(
                context,
                info.icon,
                holder.getView<ImageView>(R.id.ivCover),
                ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                R.drawable.image_loading
        )
        // bgColor is passed directly as a colour int.
        holder.getView<ImageView>(R.id.ivBg).setBackgroundColor(info.bgColor)
        // VIP shows only when payStatus is 2 and not all functions are free. Every other case
        // shows free.
        if (info.payStatus == 2 && !ConfigService.getInstance().toolsModule.isAllFuncFree()) {
            holder.getView<TextView>(R.id.tvType).text = "VIP"
            holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.vip_color))
        } else {
            holder.getView<TextView>(R.id.tvType).text = context.getString(R.string.index_txt_free)
            holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.t4))
        }

        // A new click handler is set on each bind, so it always refers to the entry currently
        // shown. Taps do nothing until setListener is called.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(info)
        }
    }

    fun setListener(listener: TextClickListener) {
        this.listener = listener
    }
}
