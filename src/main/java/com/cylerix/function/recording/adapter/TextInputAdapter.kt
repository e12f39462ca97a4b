/*
 * Lists TextInputInfo entries with name, path and a checkbox. Tapping the checkbox flips the
 * item's isSelect, shows the change at once, redraws the list and reports the item through
 * onCheck. Selection is stored on the model objects themselves.
 */
package com.cylerix.function.recording.adapter

import android.widget.ImageView
import android.widget.TextView

import com.cylerix.R
import com.cylerix.model.TextInputInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TextInputAdapter(layoutResId: Int, mGuideList: ArrayList<TextInputInfo>) : BaseQuickAdapter<TextInputInfo, BaseViewHolder>(layoutResId, mGuideList) {

    private var listener: OnTextInputListener? = null
    override fun convert(holder: BaseViewHolder, info: TextInputInfo) {
        holder.getView<TextView>(R.id.tvName).text = info.name
        holder.getView<TextView>(R.id.tvPath).text = info.path
        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        // Set from the model on each bind so a recycled row never keeps another item's check
        // state.
        ivCheck.isSelected = info.isSelect
        ivCheck.setOnClickListener {
            info.isSelect = !info.isSelect
            ivCheck.isSelected = info.isSelect
            notifyDataSetChanged()
            listener?.onCheck(info)
        }
    }

    fun setListener(listener: OnTextInputListener) {
        this.listener = listener
    }

    interface OnTextInputListener {
        fun onCheck(info: TextInputInfo)
    }
}
