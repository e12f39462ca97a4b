/*
 * Binds background entities into square grid cells and loads each cover with rounded corners. It
 * then picks the corner control from three states: a checkmark, an add icon or a status label. The
 * state comes from addMap, the item's payStatus and the account's VIP privilege, and all three are
 * read again on every bind. Taps on the cell go to onItemClick, and taps on either the add icon or
 * the status frame go to onAddClick.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.editor.log.DisplayUtil
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class ShoppingBackgroundAdapter(layoutResId: Int, mBackgroundList: ArrayList<BackgroundEntitises.Entities>) :
    BaseQuickAdapter<BackgroundEntitises.Entities, com.chad.library.adapter.base.viewholder.BaseViewHolder>(
        layoutResId,
        mBackgroundList
    ) {

    /**
     * Stays null until setOnItemActionListener is called, so taps before then are ignored through
     * the safe calls.
     */
    private var listener: OnItemActionListener? = null
    /**
     * Computed once on the first bind and reused for every cell, as half the screen width minus
     * 50dp. For example, a 1080px screen where 50dp is 150px gives (1080 - 150) / 2 = 465px per
     * side.
     */
    private var stickerSize: Int? = null
    /**
     * Keyed by item cid; any entry, whatever its content, puts that item in the checkmark state.
     */
    private var addMap: Map<Int, ShoppingAddInfo>? = null

    /**
     * Only stores the map and does not notify the adapter, so rows already on screen keep their
     * old icons until the caller refreshes them or they are rebound.
     */
    fun setAddMap(addMap: Map<Int, ShoppingAddInfo>) {
        this.addMap = addMap
    }

    override fun convert(holder: com.chad.library.adapter.base.viewholder.BaseViewHolder, item: BackgroundEntitises.Entities) {
        if (stickerSize == null) {
            stickerSize =
                (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(50f)) / 2
        }
        holder.itemView.findViewById<FrameLayout>(R.id.viewSticker).layoutParams.width = stickerSize!!
        holder.itemView.findViewById<FrameLayout>(R.id.viewSticker).layoutParams.height = stickerSize!!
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
        holder.itemView.findViewById<ImageView>(R.id.ivAdd).visibility =
            View.GONE
        // Branch order matters. An added item, or one with payStatus 0, shows the checkmark even
        // for accounts with VIP privilege. Those accounts see the add icon for the remaining
        // items, and everyone else sees the status frame instead of the icon.
        if (addMap?.get(item.cid) != null || item.payStatus == 0) {
            holder.setVisible(R.id.ivAdd, true)
            holder.setVisible(R.id.flStatus, false)
            holder.setImageResource(R.id.ivAdd, R.drawable.svg_checkmark_2)
        } else if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
            holder.setVisible(R.id.ivAdd, true)
            holder.setVisible(R.id.flStatus, false)
            holder.setImageResource(R.id.ivAdd, R.drawable.svg_add_2)
        } else {
            holder.setVisible(R.id.ivAdd, false)
            holder.setVisible(R.id.flStatus, true)
            val statusResId =
                if (item.payStatus == 2) {
                    // For payStatus 2 the status reads as the trial text unless every function is
                    // free; any other payStatus reads as free.
                    if (!ConfigService.getInstance().toolsModule.isAllFuncFree()) R.string.index_txt_trial5 else R.string.index_txt_free
                } else {
                    R.string.index_txt_free
                }
            holder.setText(
                R.id.tvStatus,
                statusResId
            )
        }
        // The type tag is set apart from the corner state above. It shows VIP in vip_color only
        // for payStatus 2 while functions are not all free, and otherwise shows the free text in
        // t4.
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
        // The status text itself is always made visible; whether it is seen depends on the
        // flStatus frame toggled in the branches above.
        holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility =
            View.VISIBLE
        // Listeners are reattached on every bind so that a recycled holder reports its current
        // item rather than one it showed before.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
        holder.getView<FrameLayout>(R.id.flStatus).setOnClickListener {
            listener?.onAddClick(item)
        }
        holder.getView<ImageView>(R.id.ivAdd).setOnClickListener {
            listener?.onAddClick(item)
        }
    }


    fun setOnItemActionListener(listener: OnItemActionListener) {
        this.listener = listener
    }

    interface OnItemActionListener {
        fun onItemClick(item: BackgroundEntitises.Entities)
        fun onAddClick(item: BackgroundEntitises.Entities)
    }
}
