/*
 * Checks two guards that keep a rename from starting with blanks: the shared BlankInputFilter,
 * called directly as an InputFilter, and LeadingSpaceWatcher, attached to a live EditText that
 * Robolectric supplies.
 */
package com.cylerix.videoeditor.ui.main.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.share.LeadingSpaceWatcher;

@RunWith(RobolectricTestRunner.class)
public class BlankInputFilterTest {

    @Test
    public void renameFieldDropsBlanksTypedFirstAndKeepsEverythingElse() {
        BlankInputFilter filter = BlankInputFilter.INSTANCE;
        SpannableString empty = new SpannableString("");
        // Returning "" replaces the inserted text with nothing, so two blanks typed into an empty
        // field leave it empty.
        assertEquals("", filter.filter("  ", 0, 2, empty, 0, 0));
        // A null result keeps the source as typed; "a b" starts with a letter, so its inner blank
        // stays.
        assertNull(filter.filter("a b", 0, 3, empty, 0, 0));
        // A blank inserted at offset 2, after "ab", is not leading, so it is kept.
        assertNull(filter.filter(" ", 0, 1, new SpannableString("ab"), 2, 2));
    }

    @Test
    public void pastingTextWithALeadingBlankDropsOnlyTheBlank() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new LeadingSpaceWatcher(field.getContext(), null));
        // The insert fires the watcher, and only the leading blank is removed from the pasted
        // text.
        field.getText().insert(0, " my clip");
        assertEquals("my clip", field.getText().toString());
    }
}
