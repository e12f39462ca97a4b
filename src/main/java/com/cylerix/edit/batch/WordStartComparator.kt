package com.cylerix.edit.batch

import com.cylerix.model.WordInfo
import java.util.Comparator

class WordStartComparator<T> : Comparator<WordInfo> {
    /**
     * Orders words by ascending start; BY_START is a shared instance.
     */
    override fun compare(a: WordInfo, b: WordInfo): Int {
        return if (a.start > b.start) 1 else -1
    }

    companion object {
        val BY_START: WordStartComparator<WordInfo?> = WordStartComparator()
    }
}
