/*
 * Drops typed text that is only whitespace when it would go in at position zero, so names cannot
 * start with blanks; other edits pass unchanged.
 */
package com.cylerix.videoeditor.ui.main.works

import android.text.InputFilter
import android.text.Spanned

object BlankInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source?.trim()?.isEmpty() == true && dend == 0) {
            return ""
        }
        return null
    }
}
