package com.cylerix.videoeditor.ui.main.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlankInputFilterTest {

    @Test
    public void renameFieldDropsBlanksTypedFirstAndKeepsEverythingElse() {
        BlankInputFilter filter = BlankInputFilter.INSTANCE;
        SpannableString empty = new SpannableString("");
        assertEquals("", filter.filter("  ", 0, 2, empty, 0, 0));
        assertNull(filter.filter("a b", 0, 3, empty, 0, 0));
        assertNull(filter.filter(" ", 0, 1, new SpannableString("ab"), 2, 2));
    }
}
