package com.cylerix.function.cutout;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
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

/** The clip menu's cutout: a picture from the album, keyed in CutPicActivity, added to the project as an overlay with its cutout; the effects tab's chroma key on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CutoutFragmentTest extends PanelTestBase {

    @Test
    public void cutPictureReachesTheProject() throws Exception {
        EditActivity editor = openPip(); // the clip menu's cutout, the pip then chosen on the effects tab's track
        assertEquals(1, editor.editDataManager.getCollages().size());
        MediaObject added = editor.collageInfo.getMediaObject();
        assertNotNull(added.getCutoutObject());
        assertEquals(picture.getName(), new java.io.File(added.getMediaPath()).getName());

        // the effects tab shown again with the pip chosen: its chroma key opens this panel with the colour picker
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.rb_cancel_2); // the tab's row, folded away while its track has items, comes back
        frames(editor.getWindow().getDecorView(), 500);
        click(shown(editor, R.id.btn_chroma));
        runUntil(() -> EditActivity.getMenuController(editor).getCurrentFragment() instanceof CutoutFragment);
        assertTrue(EditActivity.getMenuController(editor).colorPicker.isShown());
    }
}
