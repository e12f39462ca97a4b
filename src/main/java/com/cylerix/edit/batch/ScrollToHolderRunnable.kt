/*
 * Final step of the word-selection chain: selects the row at the index WordFindRunnable found,
 * after WordSelectRunnable has scrolled to it.
 */
package com.cylerix.edit.batch

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.edit.batch.adapter.BatchWordsAdapter

class ScrollToHolderRunnable(
    val selectRunnable: WordSelectRunnable
) : Runnable {
    override fun run() {
        val holder =
            selectRunnable.findRunnable.activity.findViewById<RecyclerView>(R.id.viewList)
                .findViewHolderForAdapterPosition(selectRunnable.index.element)
        // The holder is null when that position has no laid-out row, and other holder types are
        // ignored; in both cases selection is skipped.
        if (holder != null) {
            if (holder is BatchWordsAdapter.BatchHolderView) {
                selectRunnable.findRunnable.activity.selectWordHolder(holder)
            }
        }
    }
}
