/*
 * Last step of the re-selection chain: it finds the row holder at the stored index and selects it
 * in the activity. The holder is null when that row isn't laid out or the index is -1, and then
 * nothing is selected.
 */
package com.pelvovik.batch

import androidx.recyclerview.widget.RecyclerView

import com.pelvovik.R
import com.pelvovik.batch.adapter.BatchWordsAdapter

class HighlightViewHolderRunnable(private val selectWordRunnable: SelectWordRunnable) :
    Runnable {
    override fun run() {
        val activity = selectWordRunnable.findWordRunnable.activity
        val findViewHolder = activity.findViewById<RecyclerView>(R.id.viewList)
            .findViewHolderForAdapterPosition(selectWordRunnable.indexRef.element)
        if (findViewHolder != null && findViewHolder is BatchWordsAdapter.BatchHolderView) {
            activity.selectWord(findViewHolder)
        }
    }
}
