/*
 * Text filter that rejects whitespace-only input inserted at the very start of the field; all
 * other edits pass through unchanged.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.text.StringsKt;

public final class BlankInputFilter implements InputFilter {
    public static final BlankInputFilter instance = new BlankInputFilter();

    private BlankInputFilter() {
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
        // Returning "" drops the insertion; null keeps the source text as typed.
        if (source != null && StringsKt.trim(source).length() == 0 && dend == 0) {
            return "";
        }
        return null;
    }
}
