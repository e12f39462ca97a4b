/*
 * Lists text inputs by name and path, with a check box on every row. Tapping it flips isSelect on
 * the item itself, redraws the list and reports the item through onSelectChanged, so the selection
 * lives in the data objects and survives rebinds.
 */
package com.pelvovik.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.TextInputInfo

import java.util.ArrayList

class TextInputAdapter(i: Int, mGuideList: ArrayList<TextInputInfo>) : BaseQuickAdapter<TextInputInfo, BaseViewHolder>(i, mGuideList) {
    private var listener: TextInputListener? = null

    interface TextInputListener {
        fun onSelectChanged(data: TextInputInfo)
    }

    override fun convert(holder: BaseViewHolder, item: TextInputInfo) {
        val tv_name: TextView = holder.getView(R.id.tvName)
        val tv_path: TextView = holder.getView(R.id.tvPath)
        tv_name.text = item.name
        tv_path.text = item.path
            val iv_check: ImageView = holder.getView(R.id.ivCheck)
            // Reapplied on each bind because the check view may be reused from another row.
            iv_check.isSelected = item.isSelect
            iv_check.setOnClickListener {
                item.isSelect = !item.isSelect
                iv_check.isSelected = item.isSelect
                notifyDataSetChanged()
                listener?.onSelectChanged(item)
            }
    }

    fun setListener(listener: TextInputListener) {
        this.listener = listener
    }
}
