package com.pelvovik.batch

import com.pelvovik.model.WordInfo

/**
 * Sorts words so that earlier start values come first.
 */
object StartTimeComparator : Comparator<WordInfo> {
    override fun compare(o1: WordInfo, o2: WordInfo): Int {
        return if (o1.start > o2.start) 1 else -1
    }
}
