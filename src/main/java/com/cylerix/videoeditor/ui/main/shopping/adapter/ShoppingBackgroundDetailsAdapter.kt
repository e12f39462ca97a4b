/*
 * Shows background images as a single-choice list. Each cell loads a rounded cover, shows a VIP
 * badge for payStatus 2 unless every function is free, and draws a checked border on the selected
 * row. A tap on the border records that row's index, reports the item to the listener and rebinds
 * the whole list so the previous border clears. updateList either replaces or appends the data.
 */
package com.cylerix.videoeditor.ui.main.shopping.adapter

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.editor.log.DisplayUtil
import app.ui2.ImageDefaults
import com.cylerix.android.videoeditor.R
import com.cylerix.core.dao.model.BackGroundDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.view.ExtRoundRectView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList

class ShoppingBackgroundDetailsAdapter(
    layoutResId: Int,
    mBackGroundInfoList: ArrayList<BackGroundDBInfo>
) :
    BaseQuickAdapter<BackGroundDBInfo, BaseViewHolder>(
        layoutResId,
        mBackGroundInfoList
    ) {

    private var listener: OnItemSelectListener? = null
    /**
     * An index into the adapter data, not an item id; it starts at 0, so the first row is checked
     * before any tap.
     */
    private var selectedPosition = 0

    override fun convert(
        holder: BaseViewHolder,
        item: BackGroundDBInfo
    ) {
        // 封面
        val radius = DisplayUtil.dpToPx(4f)
        ImageShow.getInstance().loadImageTransformed(
            context,
            item.url,
            holder.getView<ImageView>(R.id.icon),
            radius,
            ImageDefaults.createCornerDrawable(context, radius)
        )
        val iBorderView = holder.getView<ExtRoundRectView>(R.id.item_border)
        val iconVip = holder.getView<AppCompatImageView>(R.id.ivVip)
        if (item.payStatus == 2 && !ConfigService.getInstance().toolsModule.isAllFuncFree()) {
            iconVip.visibility = View.VISIBLE
        } else {
            iconVip.visibility = View.GONE
        }
        // getItemPosition finds the item in the current data, so the check stays on the same index
        // even after the list is replaced.
        iBorderView.setChecked(selectedPosition == getItemPosition(item))
        iBorderView.setOnClickListener {
            // Without a listener a tap changes nothing, not even the border.
            if (listener != null) {
                selectedPosition = getItemPosition(item)
                listener?.onItemSelect(item)
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        this.listener = listener
    }

    interface OnItemSelectListener {
        fun onItemSelect(item: BackGroundDBInfo)
    }

    /**
     * True replaces the data through setList and false appends through addData; neither path
     * resets selectedPosition.
     */
    fun updateList(list: List<BackGroundDBInfo>, isInited: Boolean) {
        if (isInited) {
            setList(list)
        } else {
            addData(list)
        }
    }
}
