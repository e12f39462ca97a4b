/*
 * Binds high-level function items with the item's name, an icon chosen by iconType, and taps
 * forwarded to the listener with the icon view. There is no separate editable switch, so iv_edit
 * follows only the listener's isItemEditable.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.permission.ResourceLoader
import com.cylerix.android.videoeditor.R
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HighFunItemAdapter(layoutResId: Int, data: MutableList<HomeItemBean>) : BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutResId, data) {
    var listener: OnItemActionListener? = null

    interface OnItemActionListener {
        fun isItemEditable(): Boolean

        fun onItemAction(
            view: View,
            item: HomeItemBean
        )
    }

    override fun convert(holder: BaseViewHolder, info: HomeItemBean) {
        holder.setText(R.id.tv_name, info.name)
        // Drawable icons use iconId as a resource id. Path icons load a drawable through
        // ResourceLoader, and a null iconId clears the background.
        if (info.iconType == HomeItemIconType.DRAWABLE) {
            info.iconId?.let { holder.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundResource(it) }
        } else if (info.iconType == HomeItemIconType.PATH) {
            holder.getView<AppCompatImageView>(R.id.iv_icon).setBackgroundDrawable(
                info.iconId?.let { ResourceLoader.getInstance().getDrawable(it) }
            )
        }
        holder.itemView.setOnClickListener {
            listener?.onItemAction(holder.getView(R.id.iv_icon), info)
        }

        // The listener must be set before binding, since it is dereferenced with a non-null
        // assertion here.
        if (listener!!.isItemEditable()) {
            holder.setVisible(R.id.iv_edit, true)
        } else {
            holder.setVisible(R.id.iv_edit, false)
        }
    }
}
