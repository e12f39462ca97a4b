/*
 * Opens the picture clip's edit button in the editor, turns the picture once in the crop screen,
 * confirms, and hands the crop screen's result back to the editor by hand, then reads the clip's
 * stored angle.
 */
package com.cylerix.function.crop;

import android.content.Intent;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture clip turned a quarter to the left in the crop screen of its menu's edit button, handed back to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CropMirrorActivityTest extends PanelTestBase {

    @Test
    public void rotationReturnsToTheEditor() throws Exception {
        EditActivity editor = openClip(0);
        click(editor.findViewById(R.id.btn_edit));
        // The intent is peeked, not consumed, so receiveResult below can pair the crop screen's
        // result with the request that started it.
        Intent started = shadowOf(editor).peekNextStartedActivity();
        CropMirrorActivity crop = follow(editor, CropMirrorActivity.class);
        click(crop.findViewById(R.id.ivRotate));
        shot(crop);
        click(crop.findViewById(R.id.ivSure));
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        // floorMod maps a stored -90 to 270, so the check holds whether the angle is kept negative
        // or within 0 to 359.
        assertEquals(270, Math.floorMod(editor.sceneList.get(0).firstMediaObject().getShowAngle(), 360));
    }
}
