/*
 * Binds RecordInfo rows into a list with two behaviours, chosen by mode. In mode 1, taps on each
 * row's edit, more and crop controls and on the row itself go to an OnRecordActionListener. In any
 * other mode those controls are cleared, and a row tap toggles the record's id in selectedIds.
 * Selection is keyed by record id, not position. selectAll, clearSelection, removeSelected and
 * removeById each change that set and then redraw the whole list. setMode only stores the value,
 * so rows keep their old look until the next rebind.
 */
package com.cylerix.function.recording.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cylerix.R
import com.cylerix.model.RecordInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.editor.log.DisplayUtil
import app.ui.res.DrawableTints

class RecordListAdapter(layoutResId: Int, bucketList: ArrayList<RecordInfo>) : BaseQuickAdapter<RecordInfo, BaseViewHolder>(layoutResId, bucketList) {

    /**
     * Ids of checked records. convert reads this set to draw each check mark, so every change to
     * it is followed by a redraw.
     */
    private val selectedIds: HashSet<Long> = HashSet()
    private var listener: OnRecordActionListener? = null
    // 1: normal list with item actions, otherwise multi-select mode
    private var mode = 1

    /**
     * An empty data list returns 0 here; a null list falls through to the base count.
     */
    override fun getItemCount(): Int {
        data?.let {
            if (it.isEmpty()) return 0
        }
        return super.getItemCount()
    }

    override fun convert(holder: BaseViewHolder, info: RecordInfo) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        val ivEdit = holder.getView<ImageView>(R.id.ivEdit)
        val ivMore = holder.getView<ImageView>(R.id.ivMore)
        val llCrop = holder.getView<LinearLayout>(R.id.llCrop)
        val tvCrop = holder.getView<TextView>(R.id.tvCrop)
        val ivCrop = holder.getView<ImageView>(R.id.ivCrop)
        val llLayout = holder.getView<LinearLayout>(R.id.llLayout)
        // The cast requires llLayout's parent to be a LinearLayout. Its right margin is changed
        // per mode further down.
        val params = llLayout.layoutParams as LinearLayout.LayoutParams

        tvTitle.text = info.title
        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        if (!TextUtils.isEmpty(info.content)) {
            tvContent.visibility = View.VISIBLE
            tvContent.text = info.content
        } else {
            tvContent.visibility = View.GONE
        }

        // The crop control looks enabled (t1 text, white icon) only when the record has a path. In
        // mode 1 the same check decides whether llCrop gets a click listener.
        if (!TextUtils.isEmpty(info.path)) {
            tvCrop.setTextColor(context.resources.getColor(R.color.t1))
            DrawableTints.tintImageViewRes(ivCrop, R.color.white)
        } else {
            tvCrop.setTextColor(context.resources.getColor(R.color.t5))
            DrawableTints.tintImageViewRes(ivCrop, R.color.t5)
        }

        // The check state is set on every bind, even in mode 1 where ivCheck is hidden, so a
        // recycled view never shows another record's check.
        if (selectedIds.contains(info.id)) {
            DrawableTints.setImageResourceTinted(ivCheck, R.drawable.svg_checkmark_1, R.color.white)
            ivCheck.setBackgroundResource(R.drawable.c5_oval_selector)
        } else {
            ivCheck.setImageDrawable(null)
            ivCheck.setBackgroundResource(R.drawable.bg_c4_stroke)
        }
        if (mode == 1) {
            ivCheck.visibility = View.GONE
            // A 24dp right margin applies while the check column is hidden; select mode uses -2dp
            // instead.
            params.rightMargin = DisplayUtil.dpToPx(24f)
            ivEdit.setOnClickListener { listener?.onEdit(info) }
            ivMore.setOnClickListener { listener?.onMore(info) }
            if (!TextUtils.isEmpty(info.path)) {
                llCrop.setOnClickListener { listener?.onCrop(info) }
            } else {
                llCrop.setOnClickListener(null)
            }
            holder.itemView.setOnClickListener { listener?.onItemClick(info) }
        } else {
            // Holders are recycled, so listeners set while bound in mode 1 must be removed here.
            // Otherwise edit, more and crop would still fire in select mode.
            llCrop.setOnClickListener(null)
            ivMore.setOnClickListener(null)
            ivEdit.setOnClickListener(null)
            ivCheck.visibility = View.VISIBLE
            params.rightMargin = DisplayUtil.dpToPx(-2f)
            // Toggles membership: if id 7 is in the set, a tap removes it; otherwise it adds it.
            // The listener runs after the set changes, so getSelectedIds already reflects this
            // tap.
            holder.itemView.setOnClickListener {
                if (selectedIds.contains(info.id)) {
                    selectedIds.remove(info.id)
                } else {
                    selectedIds.add(info.id)
                }
                notifyDataSetChanged()
                listener?.onItemClick(info)
            }
        }
    }

    fun setListener(listener: OnRecordActionListener) {
        this.listener = listener
    }

    /**
     * Clearing first means ids of records no longer in data do not stay selected.
     */
    fun selectAll() {
        selectedIds.clear()
        data?.let {
            for (info in it) {
                selectedIds.add(info.id)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own set, so changes made by the caller affect what is drawn on the
     * next bind.
     */
    fun getSelectedIds() = selectedIds

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    /**
     * Stores the mode only; no redraw is triggered.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    interface OnRecordActionListener {
        fun onEdit(info: RecordInfo)
        fun onMore(info: RecordInfo)
        fun onCrop(info: RecordInfo)
        fun onItemClick(info: RecordInfo)
    }

    /**
     * For each selected id, scans a toList snapshot so that removing from data does not disturb
     * the iteration. The redraw runs even when nothing was selected.
     */
    fun removeSelected() {
        if (selectedIds.isNotEmpty()) {
            for (id in selectedIds) {
                data?.toList()?.forEach {
                    if (it.id == id) {
                        data?.remove(it)
                    }
                }
            }
            selectedIds.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): RecordInfo {
        return data?.get(position)!!
    }

    /**
     * Also drops the id from the selection, so a deleted record cannot linger in getSelectedIds.
     */
    fun removeById(id: Long) {
        selectedIds.remove(id)
        data?.toList()?.forEach {
            if (it.id == id) {
                data?.remove(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces every entry whose id matches and refreshes only that position. With no match,
     * nothing changes or redraws.
     */
    fun updateItem(recordInfo: RecordInfo) {
        data?.forEachIndexed { index, info ->
            if (info.id == recordInfo.id) {
                data?.set(index, recordInfo)
                notifyItemChanged(index)
            }
        }
    }
}
