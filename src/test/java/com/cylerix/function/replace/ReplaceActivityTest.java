/*
 * Opens the editor on clip 1, taps its replace button, and keeps the intent of the picker that
 * opens. It picks a video cell and returns the picker's result under that intent. It then confirms
 * the ReplaceActivity that follows and hands its result back the same way. Finally it checks that
 * the scene holds a different media object whose duration is within 0.05 of the old one.
 */
package com.cylerix.function.replace;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The video clip replaced, from its menu's replace button, by a video the picker gives, trimmed to the clip's length. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ReplaceActivityTest extends PanelTestBase {

    @Test
    public void replacementKeepsTheDuration() throws Exception {
        EditActivity editor = openClip(1);
        // Kept only for the identity check at the end; assertNotSame compares references, not
        // contents.
        Object before = editor.sceneList.get(1).firstMediaObject();
        float duration = editor.sceneList.get(1).getDuration();
        click(editor.findViewById(R.id.btn_replace));
        // Peeked before follow consumes it, so the same intent can be given to receiveResult as
        // the request.
        Intent pick = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity picker = follow(editor, SelectMediaActivity.class);
        RecyclerView grid = grid(picker.getVideoPhotoSelectFragment());
        View video = null;
        // Each cell that has a tvSelect view overwrites video, so the last such cell in the grid
        // wins.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) { // the last medium: the video
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            video = cell.findViewById(R.id.tvSelect) != null ? cell : video;
        }
        // A visible select badge is tapped directly; otherwise the cell's thumbnail is tapped
        // through clickSwatch.
        if (video.findViewById(R.id.tvSelect).getVisibility() == View.VISIBLE) click(video.findViewById(R.id.tvSelect));
        else clickSwatch(video.findViewById(R.id.ivPhotoListThumbnail)); // a tile whose picture the code loads
        shot(picker);
        runUntil(() -> picker.isFinishing()); // the replace picker has no import: a tap on a medium takes it
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The ReplaceActivity intent is peeked for the same reason as pick: its result must go
        // back under it.
        Intent started = shadowOf(editor).peekNextStartedActivity();
        ReplaceActivity replace = follow(editor, ReplaceActivity.class);
        shot(replace);
        click(replace.findViewById(R.id.tvOk));
        runUntil(() -> replace.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        idle();
        assertNotSame(before, editor.sceneList.get(1).firstMediaObject());
        // A 0.05 tolerance allows for the float duration of the trimmed replacement.
        assertEquals(duration, editor.sceneList.get(1).getDuration(), 0.05f);
    }
}
