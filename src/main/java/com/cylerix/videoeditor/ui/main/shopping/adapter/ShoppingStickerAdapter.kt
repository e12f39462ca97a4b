/*
 * Lays out sticker groups as square cards, two per row, each with a rounded cover, a name, a VIP
 * or free label and a bottom badge. The badge comes from three cases checked in order: a checkmark
 * if the group is in the added map or has payStatus 0, a text status if the account lacks VIP
 * privilege, otherwise an add icon. The added map and the listener are set from outside, and
 * neither setter refreshes rows already bound. Taps on the card go to onItemClick, and taps on
 * either badge go to onStatusClick.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui2.ImageDefaults
import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R
import com.cylerix.core.dao.model.ShoppingAddInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.model.ISortApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

/**
 * 贴纸适配器
 */
class ShoppingStickerAdapter(layoutResId: Int, mSortList: ArrayList<ISortApi>) :
    BaseQuickAdapter<ISortApi, BaseViewHolder>(layoutResId, mSortList) {

    /**
     * Computed on the first bind and then reused. For example, a 1080px screen with 50dp as 150px
     * gives (1080 - 150) / 2 = 465px per side.
     */
    private var itemSize: Int? = null
    // key 为 ISortApi 的 id
    private var addInfoMap : Map<Int, ShoppingAddInfo>? = null

    /**
     * While this is null, every tap on a card or badge is ignored.
     */
    private var listener: StickerClickListener? = null

    interface StickerClickListener {
        fun onItemClick(info: ISortApi)

        /**
         * Fired by both the status text badge and the add/checkmark icon, so the receiver must
         * check the item's state itself.
         */
        fun onStatusClick(info: ISortApi)
    }

    override fun convert(holder: BaseViewHolder, info: ISortApi) {
            if (itemSize == null) {
                itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(50f)) / 2
            }
            // Width and height both use itemSize, so the card is square.
            holder.itemView.findViewById<FrameLayout>(R.id.viewSticker).layoutParams.width = itemSize!!
            holder.itemView.findViewById<FrameLayout>(R.id.viewSticker).layoutParams.height = itemSize!!
            holder.setText(R.id.tvName, info.name)

            // item 圆角
            val radius = DisplayUtil.dpToPx(8f)
            ImageShow.getInstance().loadImageTransformed(context, info.cover,
                    holder.getView<GlideImageView>(R.id.ivCover),
                    radius, ImageDefaults.createCornerDrawable(context, radius))

        // 底部角标：添加按钮、状态、购买、已购
        holder.itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
        // Recycled holders keep the visibility left by their last item, so it is reset here before
        // the branches below set it again.
        holder.itemView.findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
        // The id is converted to Int to match the map's keys. Before setAddMap is called, this
        // lookup gives null.
        val addInfo = addInfoMap?.get(info.id.toInt())
        // This check comes before the VIP-privilege check, so an added item shows the checkmark
        // for every account.
        if (addInfo != null || info.payStatus == 0) {
            holder.setVisible(R.id.ivAdd, true)
            holder.setVisible(R.id.flStatus, false)
            // 底部角标是 done icon
            holder.setImageResource(R.id.ivAdd, com.cylerix.R.drawable.svg_checkmark_2)

        } else if (!CoreService.getInstance().accountModule.hasVipPrivilege()) {
            holder.setVisible(R.id.ivAdd, false)
            // The status text reads trial only when payStatus is 2 and not all functions are free.
            // Otherwise it reads free.
            holder.setVisible(R.id.flStatus, true)
            // 底部角标是文本 status
            holder.setText(R.id.tvStatus, if (info.payStatus == 2 && !ConfigService.getInstance().toolsModule.isAllFuncFree()) com.cylerix.R.string.index_txt_trial5 else R.string.index_txt_free)

        } else {
            // Reached only by accounts with VIP privilege whose item is neither added nor
            // payStatus 0.
            holder.setVisible(R.id.ivAdd, true)
            holder.setVisible(R.id.flStatus, false)
            // 底部角标是添加 icon
            holder.setImageResource(R.id.ivAdd, com.cylerix.R.drawable.svg_add_2)

        }

        // The label is chosen apart from the badge, so an added item can still be labelled VIP.
        if (info.payStatus == 2 && !ConfigService.getInstance().toolsModule.isAllFuncFree()) {
            holder.getView<TextView>(R.id.tvType).text = "VIP"
            holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.vip_color))
        } else {
            holder.getView<TextView>(R.id.tvType).text = context.getString(R.string.index_txt_free)
            holder.getView<TextView>(R.id.tvType).setTextColor(context.resources.getColor(R.color.t4))
        }

        holder.itemView.setOnClickListener {
            listener?.onItemClick(info)
        }
        holder.getView<FrameLayout>(R.id.flStatus).setOnClickListener {
            listener?.onStatusClick(info)
        }
        holder.getView<ImageView>(R.id.ivAdd).setOnClickListener {
            listener?.onStatusClick(info)
        }

    }

    /**
     * Only the reference is stored, so the caller must notify the adapter to redraw rows already
     * shown.
     */
    fun setAddMap(addMap: Map<Int, ShoppingAddInfo>) {
        addInfoMap = addMap
    }

    fun setListener(listener: StickerClickListener) {
        this.listener = listener
    }

}
