/*
 * Writes a TransitionTagInfo with a URL, a path and its transfer flag into a Parcel. It reads the
 * object back through CREATOR and expects all three values to be kept.
 */
package com.cylerix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionTagInfoTest {

    @Test
    public void aDraftsParcelKeepsThePendingDownloadOfATransition() {
        TransitionTagInfo info = new TransitionTagInfo();
        info.setUrl("http://localhost/t.zip");
        info.setPath("/data/t");
        info.setTransfer(true);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel, so that CREATOR reads from the first byte written instead of from
        // the end of the data.
        parcel.setDataPosition(0);
        TransitionTagInfo back = TransitionTagInfo.CREATOR.createFromParcel(parcel);
        // The parcel is returned to the pool only after reading, because the object read back no
        // longer depends on it.
        parcel.recycle();
        assertTrue(back.isTransfer());
        assertEquals("http://localhost/t.zip", back.getUrl());
        assertEquals("/data/t", back.getPath());
    }
}
