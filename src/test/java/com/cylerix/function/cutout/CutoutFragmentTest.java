package com.cylerix.function.cutout;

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

/** The clip menu's cutout: a picture from the album, keyed in CutPicActivity, added to the project as an overlay with its cutout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CutoutFragmentTest extends PanelTestBase {

    @Test
    public void cutPictureReachesTheProject() throws Exception {
        EditActivity editor = openClip(0);
        int collages = editor.editDataManager.getCollages().size();
        cutPicture(editor);
        assertEquals(collages + 1, editor.editDataManager.getCollages().size());
        MediaObject added = editor.collageInfo.getMediaObject();
        assertNotNull(added.getCutoutObject());
        assertEquals(picture.getName(), new java.io.File(added.getMediaPath()).getName());
    }
}
