/*
 * Chooses media in the picker, opens the crop screen from the picture's tile in the checked strip,
 * rotates and mirrors it, and hands the crop result back to the picker by hand. It then imports
 * and checks the picture's file, angle and flip in the editor. Between steps the play helper waits
 * until the preview has no pending play request, taps it, and waits until the crop tools are
 * enabled again, so each tool tap meets an idle screen.
 */
package com.cylerix.function.crop;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The picker's chosen picture tapped in its strip, turned and mirrored in the crop screen, imported into the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CropRotateMirrorActivityTest extends EditorTestBase {

    @Test
    public void rotatedPictureReachesTheEditor() throws Exception {
        addMedia();
        SelectMediaActivity picker = openPicker(main = startToMain());
        choose(grid(picker.getVideoPhotoSelectFragment()), 2);
        RecyclerView strip = picker.findViewById(R.id.rvCheckedMedia);
        // Tiles whose media is a video are skipped, so only a picture's cover is tapped.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            if (picker.checkedAdapter.getItem(i).getMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                click(strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cover));
            }
        }
        // Kept so that receiveResult below can match the crop screen's result to this request.
        Intent started = shadowOf(picker).peekNextStartedActivity();
        CropRotateMirrorActivity crop = follow(picker, CropRotateMirrorActivity.class);
        play(crop);
        click(crop.findViewById(R.id.ivRotate));
        play(crop);
        click(crop.findViewById(R.id.ivMirrorLeftright));
        play(crop);
        shot(crop);
        click(crop.findViewById(R.id.ivSure));
        runUntil(() -> crop.isFinishing());
        shadowOf(picker).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        click(picker.findViewById(R.id.importBtn));
        // The editor is not started at once on import, so the test polls until the picker has a
        // started activity to follow.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        EditActivity editor = follow(picker, EditActivity.class);
        MediaObject turned = null;
        // The last non-video scene found is kept, so the checks assume the project holds one
        // picture.
        for (Scene scene : editor.sceneList) {
            if (scene.firstMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) turned = scene.firstMediaObject();
        }
        assertEquals(picture.getName(), new java.io.File(turned.getMediaPath()).getName());
        // One rotate tap reads 90 after floorMod, whichever sign the angle is stored with, since a
        // stored -270 also maps to 90.
        assertEquals(90, Math.floorMod(turned.getShowAngle(), 360));
        // Ordinal 0 is taken as unflipped, so any other value shows that the mirror tap reached
        // the editor.
        assertNotEquals(0, turned.getFlipType().ordinal());
    }

    /** A tap on the rebuilt, stopped preview: it plays, and its end opens the tools again. */
    private static void play(CropRotateMirrorActivity crop) {
        // Waiting out any pending play request means the tap below meets a stopped preview.
        runUntil(() -> !crop.playerView.isPlayRequested());
        click(crop.findViewById(R.id.rlVideoCropFramePreview));
        runUntil(() -> crop.cropEnabled);
    }
}
