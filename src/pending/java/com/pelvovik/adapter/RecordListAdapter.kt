/*
 * Lists records in two modes held in selectMode. With value 1, each row forwards edit, crop, more
 * and row clicks to the RecordActionListener. With any other value, rows show a check mark and
 * clicks toggle the record's id in selectedIds. Selection is kept by id rather than position, so
 * selectAll, clearSelection, removeSelected and removeById all work through that set and then
 * refresh the whole list. Every bind resets listeners and check state because row views are
 * reused.
 */
package com.pelvovik.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.RecordInfo

import common.ui.util.DensityUtils
import common.core.app.DrawableTintUtil

import java.util.ArrayList
import java.util.HashSet

class RecordListAdapter(layoutResId: Int, bucketList: ArrayList<RecordInfo>)
    : BaseQuickAdapter<RecordInfo, BaseViewHolder>(layoutResId, bucketList) {
    private var listener: RecordActionListener? = null
    private var selectMode = 1//是否可以选择
    //选中数据的id集合
    private var selectedIds: HashSet<Long> = HashSet()
    interface RecordActionListener {
        fun onItemClick(data: RecordInfo)
        fun onEdit(data: RecordInfo)
        fun onCropClick(data: RecordInfo)
        fun onMoreClick(data: RecordInfo)
    }

    /**
     * Replaces every element whose id matches and refreshes only those positions.
     */
    fun updateItem(recordInfo: RecordInfo) {
        data.forEachIndexed { index, item ->
            if (item.id == recordInfo.id) {
                data[index] = recordInfo
                notifyItemChanged(index)
            }
        }
    }

    fun selectAll(){
        selectedIds.clear()
        if (data.isNotEmpty()) {
            data.forEach { item ->
                selectedIds.add(item.id)
            }
        }
        notifyDataSetChanged()
    }


    fun clearSelection(){
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun setListener(listener: RecordActionListener) {
        this.listener = listener
    }

    fun setSelectMode(value: Int) {
        selectMode = value
    }

    /**
     * With no data the count is 0, whatever extra rows the base count would add.
     */
    override fun getItemCount(): Int {
        return if (data.isEmpty()) {
            0
        } else {
            super.getItemCount()
        }
    }

    override fun convert(helper: BaseViewHolder, item: RecordInfo) {
        val tv_title: TextView = helper.getView(R.id.tvTitle)
        val tv_content: TextView = helper.getView(R.id.tvContent)
        val iv_edit: ImageView = helper.getView(R.id.ivEdit)
        val iv_more: ImageView = helper.getView(R.id.ivMore)
        val ll_crop: LinearLayout = helper.getView(R.id.llCrop)
        val tv_crop: TextView = helper.getView(R.id.tvCrop)
        val iv_crop: ImageView = helper.getView(R.id.ivCrop)
        val ll_layout: LinearLayout = helper.getView(R.id.llLayout)
        // The cast needs llLayout's parent to be a LinearLayout; its right margin is changed per
        // mode below.
        val params = ll_layout.layoutParams as LinearLayout.LayoutParams
        tv_title.text = item.title
        val iv_check: ImageView = helper.getView(R.id.ivCheck)
        if (!TextUtils.isEmpty(item.content)) {
            tv_content.visibility = View.VISIBLE
            tv_content.text = item.content
        } else{
            tv_content.visibility = View.GONE
        }
        // A record with a path gets a highlighted crop button; without one the button is greyed
        // and, in normal mode, has no click listener.
        if (!TextUtils.isEmpty(item.path)) {//有内容
            tv_crop.setTextColor(context.resources.getColor(R.color.t1))
            DrawableTintUtil.setTint(iv_crop, R.color.white)
        } else {//没内容
            tv_crop.setTextColor(context.resources.getColor(R.color.t5))
            DrawableTintUtil.setTint(iv_crop, R.color.t5)
        }
        if (selectedIds.contains(item.id)){
            DrawableTintUtil.setTintImage(iv_check, R.drawable.svg_checkmark_1, R.color.white)
            iv_check.setBackgroundResource(R.drawable.c5_oval_selector)
        }else{
            iv_check.setImageDrawable(null)
            iv_check.setBackgroundResource(R.drawable.bg_c4_stroke)
        }
        // Listeners are set or cleared in both branches because a reused row may still carry those
        // of the other mode.
        if (selectMode == 1){// 正常状态
            iv_check.visibility = View.GONE
            params.rightMargin = DensityUtils.dip2px(24f).toInt()
            iv_edit.setOnClickListener { listener?.onEdit(item) }
            iv_more.setOnClickListener { listener?.onMoreClick(item) }
            if (!TextUtils.isEmpty(item.path)) {
                ll_crop.setOnClickListener { listener?.onCropClick(item) }
            } else {
                ll_crop.setOnClickListener(null)
            }
            helper.itemView.setOnClickListener {listener?.onItemClick(item) }
        }
        else{
            ll_crop.setOnClickListener(null)
            iv_more.setOnClickListener(null)
            iv_edit.setOnClickListener(null)
            iv_check.visibility = View.VISIBLE
            // Selection mode narrows the right margin from 24dp to -2dp while the check mark is
            // shown.
            params.rightMargin = DensityUtils.dip2px(-2f).toInt()
            // Tapping toggles the id, redraws every row and still reports the click to the
            // listener.
            helper.itemView.setOnClickListener {
                if (selectedIds.contains(item.id)) {
                    selectedIds.remove(item.id)
                } else{
                    selectedIds.add(item.id)
                }
                notifyDataSetChanged()
                listener?.onItemClick(item)
            }
        }
    }
    /**
     * Returns the live set, not a copy, so changes made by the caller alter what is drawn as
     * selected.
     */
    fun getSelectedIds(): HashSet<Long> {
        return selectedIds
    }

    override fun getItem(position: Int) : RecordInfo{
        return data[position]
    }

    fun removeSelected() {
        if (selectedIds.isNotEmpty()) {
            // filter builds a separate list first, so removing from data never happens while
            // iterating data itself.
            selectedIds.forEach {
                data.filter { item ->
                    item.id == it
                }.forEach { item ->
                    data.remove(item)
                }
            }
            selectedIds.clear()
        }
        // The list is refreshed even when nothing was selected.
        notifyDataSetChanged()
    }

    fun removeById(id : Long) {
        // Drops the id from the selection too, so a later removeSelected does not look for it.
        selectedIds.remove(id)
        data.filter { item ->
            item.id == id
        }.forEach { item ->
            data.remove(item)
        }
        notifyDataSetChanged()
    }

}
