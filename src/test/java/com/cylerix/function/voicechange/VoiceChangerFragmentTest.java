/*
 * Changes the second clip's voice in the voice changer panel and checks the clip's
 * `MusicFilterType`. The first test checks the choice lands on the clip. The second records the
 * type before the panel opens, picks the same item and moves the playhead between clips while the
 * panel stays open. It then cancels and expects the recorded type back on the clip.
 */
package com.cylerix.function.voicechange;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.type.MusicFilterType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.edit.ThumbNailLineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The video clip's voice changed to the boy's voice in the voice changer of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class VoiceChangerFragmentTest extends PanelTestBase {

    @Test
    public void voiceReachesTheClip() throws Exception {
        // `openClip(1)` opens the menu of the clip that `sceneList.get(1)` holds.
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_voice_change));
        RecyclerView list = shown(editor, R.id.recyclerViewFilter);
        runUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Position 2 is the item expected to be `MUSIC_FILTER_BOY`.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        shot(editor);
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, editor.sceneList.get(1).firstMediaObject().getMusicFilterType());
    }

    @Test
    public void cancelPutsBackTheVoiceOfAClipVisitedAgain() throws Exception {
        EditActivity editor = openClip(1);
        // Read before the panel opens; this is the value cancel must restore.
        MusicFilterType before = editor.sceneList.get(1).firstMediaObject().getMusicFilterType();
        click(editor.findViewById(R.id.btn_voice_change));
        RecyclerView list = shown(editor, R.id.recyclerViewFilter);
        runUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        // the playhead moved to the first clip, back to the second and to the first again, the panel open,
        // the finger's last steps a moment apart
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        View scroll = editor.findViewById(R.id.hsv_timeline);
        for (int clip : new int[]{0, 1, 0}) {
            for (int step = 10; step >= 0; step -= 5) {
                // 300 ms of frames pass before each step, so the moves arrive a moment apart.
                frames(scroll, 300);
                // Scrolls so the playhead sits on the target clip's centre, measured from the
                // first clip's left edge, plus 10, 5, then 0. With a centre at 300 and a left edge
                // at 20, the scrolls are 290, 285, 280.
                scroll.scrollTo((int) (timeline.itemRects.get(clip).centerX() - timeline.itemRects.get(0).left) + step, 0);
                idle();
            }
            // Waits until `getTrackCount()` reports the clip just visited: 0, 1, then 0.
            runUntil(() -> editor.getTrackCount() == clip);
        }
        click(editor.findViewById(R.id.ivCancel));
        idle();
        // Although the playhead ended on clip 0 after leaving clip 1, clip 1 must have its earlier
        // filter back.
        assertEquals(before, editor.sceneList.get(1).firstMediaObject().getMusicFilterType());
    }
}
