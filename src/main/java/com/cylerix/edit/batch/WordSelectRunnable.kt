/*
 * Scrolls to the found word and queues holder selection for after the scroll; with no word set, it
 * shows the first tip and highlights words at time 0.
 */
package com.cylerix.edit.batch

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import kotlin.jvm.internal.Ref

class WordSelectRunnable(
    val findRunnable: WordFindRunnable,
    val index: Ref.IntRef
) : Runnable {
    override fun run() {
        if (findRunnable.wordRef.element != null) {
            findRunnable.activity.scrollToPosition(index.element)
            // A second post lets the scroll lay out the row before its holder is looked up.
            findRunnable.activity.findViewById<RecyclerView>(R.id.viewList).post(
                ScrollToHolderRunnable(selectRunnable = this)
            )
        } else {
            findRunnable.activity.showFirstTip()
            findRunnable.activity.highlightWordsAt(0f)
        }
    }
}
