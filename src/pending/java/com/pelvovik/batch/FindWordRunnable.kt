/*
 * First step of a chain that re-selects a word after the list changes. It swaps in the word with
 * the same id, then posts SelectWordRunnable to the RecyclerView, which later posts the highlight
 * step.
 */
package com.pelvovik.batch

import androidx.recyclerview.widget.RecyclerView

import com.pelvovik.R
import com.pelvovik.model.WordInfo

import kotlin.jvm.internal.Ref

class FindWordRunnable(
    val activity: BatchWordEditActivity,
    val wordRef: Ref.ObjectRef<WordInfo?>
) : Runnable {
    override fun run() {
        val indexRef = Ref.IntRef()
        // Stays -1 when the word is null or no id matches; with duplicate ids the last match wins.
        indexRef.element = -1
        // Swap in the current list's word with the same id and remember its position
        if (wordRef.element != null) {
            activity.getWordInfoList()
                .forEachIndexed { index, wordInfo ->
                    if (wordInfo.id == wordRef.element?.id) {
                        wordRef.element = wordInfo
                        indexRef.element = index
                    }
                }
        }
        activity.findViewById<RecyclerView>(R.id.viewList)
            .post(SelectWordRunnable(this, indexRef))
    }
}
