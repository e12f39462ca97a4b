package com.cylerix.common.browse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BrowseWebActivityTest {

    @Test
    public void opensTheUrlWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseWebActivity.class)
                .putExtra("key_url", "http://localhost/help.html").putExtra("key_title", "Help");
        BrowseWebActivity activity = Robolectric.buildActivity(BrowseWebActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("http://localhost/help.html", activity.getUrl());
        assertEquals("Help", activity.getTitle().toString());
    }
}
