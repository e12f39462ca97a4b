package com.pelvovik.batch

import androidx.recyclerview.widget.RecyclerView

import com.pelvovik.R

import kotlin.jvm.internal.Ref

/**
 * Middle step of the chain. With a word, it scrolls to its index and posts the highlight so that
 * step runs after the scroll has laid out rows. Without a word, it shows the first tip and
 * highlights at 0.
 */
class SelectWordRunnable(
    val findWordRunnable: FindWordRunnable,
    val indexRef: Ref.IntRef
) : Runnable {
    override fun run() {
        val activity = findWordRunnable.activity
        if (findWordRunnable.wordRef.element != null) {
            activity.scrollToPosition(indexRef.element)
            activity.findViewById<RecyclerView>(R.id.viewList)
                .post(HighlightViewHolderRunnable(this))
        } else {
            activity.showFirstTip()
            activity.highlightWordsAt(0.0f)
        }
    }
}
