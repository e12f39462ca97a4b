package com.cylerix.media.gif;

import android.provider.MediaStore.Images;

import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A GIF of the device's store chosen in the picker's album as a clip: the editor's clip lasts as long as the GIF plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = GifDecoderShadow.class)
public class GifClipTest extends EditorTestBase {

    @Test
    public void aStoredGifBecomesAClipOfItsDuration() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File gif = new File(dcim, "cat.gif");
        Files.copy(new File("stubs/server/data/files/gif_cat.gif").toPath(), gif.toPath());
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, gif, "image/gif", 0);

        // chosen in the album and imported: the editor's one clip lasts as long as the GIF's six frames of 250 ms
        EditActivity editor = importAll(openPicker(main = startToMain()), 1, EditActivity.class);
        shot(editor, "EditActivity-gif");
        assertEquals(1, editor.sceneList.size());
        assertTrue(editor.sceneList.get(0).firstMediaObject().getGif());
        assertEquals(1500, editor.sceneList.get(0).getDurationMillis());
    }
}
