package com.cylerix.function.cutout;

import android.content.Intent;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The clip menu's cutout: a picture from the album, keyed in CutPicActivity, added to the project as an overlay with its cutout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CutoutFragmentTest extends PanelTestBase {

    @Test
    public void cutPictureReachesTheProject() throws Exception {
        EditActivity editor = openClip(0);
        int collages = editor.editDataManager.getCollages().size();
        click(shown(editor, R.id.btn_cutout));
        Intent pick = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity picker = follow(editor, SelectMediaActivity.class);
        choose(grid(picker.getVideoPhotoSelectFragment()), 1);
        runUntil(() -> picker.isFinishing());
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Intent started = shadowOf(editor).peekNextStartedActivity();
        CutPicActivity cut = follow(editor, CutPicActivity.class);
        shot(cut);
        click(cut.findViewById(R.id.ivSure));
        runUntil(() -> cut.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        idle();
        assertEquals(collages + 1, editor.editDataManager.getCollages().size());
        MediaObject added = editor.collageInfo.getMediaObject();
        assertNotNull(added.getCutoutObject());
        assertEquals(picture.getName(), new java.io.File(added.getMediaPath()).getName());
    }
}
