/*
 * Shows text input files, with the type field deciding how each row behaves. Type 1 rows hide the
 * check box, show the word icon and report row taps through onItemClick. Other rows show the check
 * box and the ttf icon. Only type 0 rows toggle isSelect when the check box is tapped; the choice
 * is stored on the item itself and reported through onSelectChanged.
 */
package com.pelvovik.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.TextInputInfo

import java.util.ArrayList

class TextFileSelectAdapter(i: Int, mGuideList: ArrayList<TextInputInfo>) : BaseQuickAdapter<TextInputInfo, BaseViewHolder>(i, mGuideList) {
    private var listener: TextFileSelectListener? = null
    interface TextFileSelectListener {
        fun onSelectChanged(data: TextInputInfo)
        fun onItemClick(data: TextInputInfo)
    }

    override fun convert(holder: BaseViewHolder, item: TextInputInfo) {
        val tv_name: TextView = holder.getView(R.id.tvName)
        val iv_icon: ImageView = holder.getView(R.id.ivIcon)
        val iv_check: ImageView = holder.getView(R.id.ivCheck)
        tv_name.text = item.name
        if (item.type == 1) {
            iv_check.visibility = View.GONE
            iv_icon.setImageResource(R.drawable.png_word_1)
        } else{
            iv_check.visibility = View.VISIBLE
            iv_icon.setImageResource(R.drawable.png_ttf_1)
        }
        // Set on every bind so a reused row never shows the previous item's state.
        iv_check.isSelected = item.isSelect
        iv_check.setOnClickListener {
            if (item.type == 0) {
                item.isSelect = !item.isSelect
                iv_check.isSelected = item.isSelect
                notifyDataSetChanged()
                listener?.onSelectChanged(item)
            }
        }
        holder.itemView.setOnClickListener {
            if (item.type == 1) {
                listener?.onItemClick(item)
            }
        }
    }

    fun setListener(listener: TextFileSelectListener) {
        this.listener = listener
    }
}
