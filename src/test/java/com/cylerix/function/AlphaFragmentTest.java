/*
 * Opens the first clip's opacity dialog and drags its bar from the middle to a quarter of its
 * width. The clip's alpha must then match the bar's progress divided by 100 and lie near 0.25.
 */
package com.cylerix.function;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.view.dialog.SeekBarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The first clip's opacity, dragged down to about a quarter in the opacity panel of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AlphaFragmentTest extends PanelTestBase {

    @Test
    public void opacityReachesTheClip() throws Exception {
        EditActivity editor = openClip(0);
        click(editor.findViewById(R.id.btn_alpha));
        SeekBarDialog dialog = dialog(SeekBarDialog.class);
        int width = dialog.seekBar.getWidth();
        drag(dialog.seekBar, width / 2f, dialog.seekBar.getHeight() / 2f, width / 4f);
        shot(editor);
        float alpha = editor.sceneList.get(0).firstMediaObject().getAlpha();
        // Alpha runs from 0 to 1 and progress from 0 to 100, so an alpha of 0.26 must sit within
        // one of a progress of 26.
        assertEquals(alpha * 100, (float) dialog.seekBar.getProgress(), 1);
        assertEquals(0.25f, alpha, 0.1f);
    }
}
