/*
 * Lists TextInputInfo entries in two kinds. Type 1 entries get the word icon, a hidden checkbox,
 * and report row taps through onItemClick. Other types get the ttf icon and a visible checkbox.
 * For type 0, tapping the checkbox flips isSelect and reports onCheck. Selection state lives on
 * the model objects, not in the adapter.
 */
package com.cylerix.function.recording.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.R
import com.cylerix.model.TextInputInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TextFileSelectAdapter(layoutResId: Int, mGuideList: ArrayList<TextInputInfo>) : BaseQuickAdapter<TextInputInfo, BaseViewHolder>(layoutResId, mGuideList) {

    private var listener: OnTextFileSelectListener? = null
    override fun convert(holder: BaseViewHolder, info: TextInputInfo) {
        holder.getView<TextView>(R.id.tvName).text = info.name
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        if (info.type == 1) {
            ivCheck.visibility = View.GONE
            ivIcon.setImageResource(R.drawable.png_word_1)
        } else {
            ivCheck.visibility = View.VISIBLE
            ivIcon.setImageResource(R.drawable.png_ttf_1)
        }
        // Applied on every bind, even when the checkbox is hidden, so a recycled row shows the
        // bound item's state.
        ivCheck.isSelected = info.isSelect
        ivCheck.setOnClickListener {
            // Only type 0 toggles; taps on type 1 rows go through the row listener below instead.
            if (info.type == 0) {
                info.isSelect = !info.isSelect
                ivCheck.isSelected = info.isSelect
                // The view is updated directly and then the whole list is redrawn, before the
                // listener sees the new value.
                notifyDataSetChanged()
                listener?.onCheck(info)
            }
        }
        holder.itemView.setOnClickListener {
            if (info.type == 1) {
                listener?.onItemClick(info)
            }
        }
    }

    fun setListener(listener: OnTextFileSelectListener) {
        this.listener = listener
    }

    interface OnTextFileSelectListener {
        fun onItemClick(info: TextInputInfo)
        fun onCheck(info: TextInputInfo)
    }
}
