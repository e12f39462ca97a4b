/*
 * Binds home grid entries: each row shows the bean's name and an icon set as the background of
 * iv_icon. For DRAWABLE the icon is applied directly as a resource id, and for PATH it is first
 * fetched through ResourceLoader. A tap on the whole row reports the icon view and the bean to the
 * listener.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.permission.ResourceLoader
import com.cylerix.android.videoeditor.R
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeItemAdapter protected constructor() : BaseQuickAdapter<HomeItemBean, BaseViewHolder>(0) {

    private var listener: HomeItemClickListener? = null


    override fun convert(helper: BaseViewHolder, item: HomeItemBean) {
        helper.setText(R.id.tv_name, item.name)

        if (item.iconType == HomeItemIconType.DRAWABLE) {
            val icon = item.iconId
            if (icon != null) {
                helper.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundResource(icon.toInt())
            }
        } else if (item.iconType == HomeItemIconType.PATH) {
            val icon = item.iconId
            var drawable: Drawable? = null
            if(icon != null){
                drawable = ResourceLoader.getInstance().getDrawable(icon.toInt())
            }
            // For PATH a null iconId clears the background, while a DRAWABLE with a null iconId
            // leaves whatever a recycled holder last showed.
            helper.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundDrawable(drawable)
        }

        // While listener is null, taps are ignored.
        helper.itemView.setOnClickListener { listener?.onItemClick(helper.getView(R.id.iv_icon), item) }
    }

    interface HomeItemClickListener {
        fun onItemClick(icon: View, info: HomeItemBean)
    }
}
