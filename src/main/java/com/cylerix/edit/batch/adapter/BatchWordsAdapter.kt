/*
 * Binds each WordInfo to a list row that shows its formatted start time, end time and text, and
 * sends taps on the start, end and edit controls to a single OnBatchWordEditListener. convert
 * stores the adapter and the item on the holder, so a listener that receives only the holder can
 * still reach the word it belongs to.
 */
package com.cylerix.edit.batch.adapter

import android.view.View
import app.permission.TimeFormatter
import com.cylerix.R
import com.cylerix.common.widget.SelectionEditText
import com.cylerix.model.WordInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BatchWordsAdapter(layoutResId: Int, sceneList: ArrayList<WordInfo>) : BaseQuickAdapter<WordInfo, BatchWordsAdapter.BatchHolderView>(layoutResId, sceneList) {

    private var listener: OnBatchWordEditListener? = null
    var showHolder: BatchHolderView? = null

    fun setListener(listener: OnBatchWordEditListener) {
        this.listener = listener
    }

    /**
     * Rows are recycled, so the word field's watchers are cleared and the field is deselected and
     * disabled before the new text is set. Each bound row therefore starts read-only until a
     * listener enables it.
     */
    override fun convert(holder: BatchHolderView, item: WordInfo) {
        holder.adapter = this
        holder.item = item
        holder.itemView.tag = item
        holder.getTextView()?.clearWatchers()
        holder.getTextView()?.isSelected = false
        holder.getTextView()?.isEnabled = false
        holder.setText(R.id.tvStartTime, (TimeFormatter.formatTime(item.start.toLong(), true, true)))
        holder.setText(R.id.tvEndTime, TimeFormatter.formatTime(item.end.toLong(), true, true))
        holder.setText(R.id.tvWord, item.text)

        // Each click reads listener when it happens, so a listener set after binding still
        // receives it. If no listener has been set, the click does nothing.
        holder.getView<View>(R.id.tvStart).setOnClickListener {
            listener?.onSetStart(holder)
        }

        holder.getView<View>(R.id.tvEnd).setOnClickListener {
            listener?.onSetEnd(holder)
        }

        holder.getView<View>(R.id.ivEdit).setOnClickListener {
            listener?.onEdit(holder)
        }
    }

    interface OnBatchWordEditListener {
        fun onEdit(holder: BatchHolderView)
        fun onSetStart(holder: BatchHolderView)
        fun onSetEnd(holder: BatchHolderView)
    }

    class BatchHolderView(view: View) : BaseViewHolder(view) {
        var adapter: BatchWordsAdapter? = null
        var item: WordInfo? = null
        fun getTextView(): SelectionEditText? {
            return itemView.findViewById(R.id.tvWord)
        }
    }

    companion object {
        private val REFRESH_MORE = "show_more"
    }
}
