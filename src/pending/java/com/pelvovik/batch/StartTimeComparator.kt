package com.pelvovik.batch

import com.pelvovik.model.WordInfo

/**
 * Orders words by start, ascending, using the start value's own compareTo.
 */
object StartTimeComparator : Comparator<WordInfo> {
    override fun compare(o1: WordInfo, o2: WordInfo): Int {
        return o1.start.compareTo(o2.start)
    }
}
