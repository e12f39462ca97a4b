/*
 * Orders WordInfo by ascending start value; BY_START is a shared instance for reuse.
 */
package com.cylerix.edit.batch

import com.cylerix.model.WordInfo
import java.util.Comparator

class WordStartComparator<T> : Comparator<WordInfo> {
    override fun compare(a: WordInfo, b: WordInfo): Int {
        return a.start.compareTo(b.start)
    }

    companion object {
        val BY_START: WordStartComparator<WordInfo?> = WordStartComparator()
    }
}
