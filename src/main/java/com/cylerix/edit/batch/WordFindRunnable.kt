/*
 * Starts a chain that re-finds a word in the activity's current list and selects its row. This
 * step finds the index, WordSelectRunnable scrolls to it, and ScrollToHolderRunnable selects the
 * holder.
 */
package com.cylerix.edit.batch

import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.model.WordInfo
import kotlin.jvm.internal.Ref

class WordFindRunnable(
    val activity: BatchWordEditActivity,
    val wordRef: Ref.ObjectRef<WordInfo?>
) : Runnable {
    override fun run() {
        val index = Ref.IntRef()
        index.element = -1
        // Matches by id and swaps wordRef to the list's own instance; with several matches the
        // last wins, and a null word or no match leaves index at -1.
        wordRef.element?.let {
            activity.wordInfoList.forEachIndexed { i, word ->
                if (word.id == it.id) {
                    wordRef.element = word
                    index.element = i
                }
            }
        }
        // Posting to the list runs the next step after the view's pending work.
        activity.findViewById<RecyclerView>(R.id.viewList).post(
            WordSelectRunnable(
                findRunnable = this,
                index = index
            )
        )
    }
}
