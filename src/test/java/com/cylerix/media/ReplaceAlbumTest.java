/*
 * Runs the editor's replace flow in Robolectric, passing each screen's result back to the screen
 * that started it by hand. The editor selects its video clip and presses replace. The picker taps
 * the trim control of each .mp4 cell, and the trim screen is confirmed. Each request intent is
 * peeked and kept before the test follows into the next screen, so that the result can later be
 * delivered against it.
 */
package com.cylerix.media;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.function.replace.ReplaceActivity;
import com.cylerix.media.adapter.MediaListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's replace button on the video clip: the picker's replace launch returns the video, trimmed in its cell's trim screen, and the editor takes it on to its replace screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ReplaceAlbumTest extends EditorTestBase {

    @Test
    public void replaceReturnsTheVideo() throws Exception {
        EditActivity editor = openEditor();
        // Takes clip 0 when the first scene's first media is a video, otherwise clip 1.
        tapClip(editor, editor.sceneList.get(0).firstMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? 0 : 1);
        click(editor, R.id.btn_replace);
        // Peeked rather than taken, so the picker's result can be returned against this same
        // request at the end.
        Intent started = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity picker = follow(editor, SelectMediaActivity.class);
        RecyclerView grid = grid(picker.getVideoPhotoSelectFragment());
        // Only positions with a bound view holder are examined; unbound positions give null and
        // are skipped.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(i);
            // Picks cells of view type 2 whose adapter item, read at the same position, has a data
            // path ending in .mp4.
            if (cell != null && cell.getItemViewType() == 2
                    && MediaListAdapter.getItems((MediaListAdapter) grid.getAdapter()).get(i).imageItem.image.getDataPath().endsWith(".mp4")) {
                click(cell.itemView.findViewById(R.id.flClipClick));
            }
        }
        Intent trimIntent = shadowOf(picker).peekNextStartedActivity();
        TrimMediaActivity trim = follow(picker, TrimMediaActivity.class);
        click(trim.findViewById(R.id.ivSure));
        // Robolectric does not route results between activities by itself, so the trim screen's
        // code and intent are handed to the picker here.
        shadowOf(picker).receiveResult(trimIntent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        // The picker finishes on its own after this result, so its result intent is read only once
        // it is finishing.
        runUntil(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("extra_replace_video", false));
        ArrayList<MediaObject> media = result.getParcelableArrayListExtra("extra_media_list");
        // Compared by file name against the video file that the base class provides.
        assertTrue(media.get(0).getMediaPath().endsWith(video.getName()));
        // Answers the request kept at the replace click, so the editor handles it as the result of
        // its replace launch.
        shadowOf(editor).receiveResult(started, shadowOf(picker).getResultCode(), result);
        idle();
        assertEquals(ReplaceActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
