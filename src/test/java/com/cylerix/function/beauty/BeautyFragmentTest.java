/*
 * Both tests open a clip's beauty panel, drag the degree bar, and read getBuffering from the
 * clip's beauty object. The second test confirms on clip 0. It then opens the panel on clip 1,
 * drags again and cancels, and clip 0's value must not change.
 */
package com.cylerix.function.beauty;

import android.view.View;
import android.widget.SeekBar;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The video clip's skin smoothing, dragged up in the beauty panel of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BeautyFragmentTest extends PanelTestBase {

    @Test
    public void smoothingReachesTheClip() throws Exception {
        EditActivity editor = openClip(0);
        click(editor.findViewById(R.id.btn_beauty));
        SeekBar bar = shown(editor, R.id.sb_degree);
        // The drag runs rightward from a tenth to eight tenths of the width, so progress should
        // end above zero.
        drag(bar, bar.getWidth() / 10f, bar.getHeight() / 2f, bar.getWidth() * 0.8f);
        shot(editor);
        int smoothing = editor.sceneList.get(0).firstMediaObject().getBeautyObject().getBuffering();
        assertTrue(smoothing > 0);
        // The clip keeps the bar's progress unchanged as its buffering value.
        assertEquals(bar.getProgress(), smoothing);
    }

    /** Smoothing confirmed on the first clip stays when the panel, opened again on the second clip and dragged, is cancelled. */
    @Test
    public void smoothingConfirmedOnOneClipOutlastsACancelOnTheNext() throws Exception {
        EditActivity editor = openClip(0);
        click(editor.findViewById(R.id.btn_beauty));
        SeekBar bar = shown(editor, R.id.sb_degree);
        drag(bar, bar.getWidth() / 10f, bar.getHeight() / 2f, bar.getWidth() * 0.8f);
        View panel = EditActivity.getFragmentController(editor).getCurrentPanelFragment().requireView();
        click(panel.findViewById(R.id.ivSure));
        // The value is read right after the confirm, before another clip is selected.
        int smoothing = editor.sceneList.get(0).firstMediaObject().getBeautyObject().getBuffering();
        frames(bar, 500); // the panel slides away
        tapClip(editor, 1);
        click(editor, R.id.btn_beauty);
        // The coordinates reuse the first bar's size, since the bar is expected to be laid out the
        // same on clip 1.
        drag(shown(editor, R.id.sb_degree), bar.getWidth() / 10f, bar.getHeight() / 2f, bar.getWidth() / 2f);
        // The cancel is found in the panel view taken at the first opening.
        click(panel.findViewById(R.id.ivCancel));
        // The null check comes first, so a lost beauty object fails here and not with an exception
        // on the next line.
        assertNotNull(editor.sceneList.get(0).firstMediaObject().getBeautyObject());
        assertEquals(smoothing, editor.sceneList.get(0).firstMediaObject().getBeautyObject().getBuffering());
    }
}
