/*
 * Opens the editor with music added and selected, opens that music's audio match-cut panel, and
 * scrolls the panel's thumbnail strip to the offset the strip gives for 1000. It adds a match
 * point there and confirms it. The test then checks that the point is the only one stored, both on
 * the SoundInfo that addMusic returned and on the editor's first trimmed music.
 */
package com.cylerix.function.matchcut;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.SoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The server's music added in the editor and a match point put at about 1 s of it in the audio match-cut panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MatchCutVoiceFragmentTest extends PanelTestBase {

    @Test
    public void matchPointReachesTheMusic() throws Exception {
        EditActivity editor = openEditor();
        SoundInfo music = addMusic(editor);
        selectMusic(editor);
        click(editor, R.id.btn_matchcut_voice); // the chosen music's row
        // The panel is created only after the tap, so the test waits until the controller holds it
        // and it reports isInitialized before reading its thumbnail strip.
        runUntil(() -> EditActivity.getMenuController(editor).matchCutVoiceFragment != null
                && EditActivity.getMenuController(editor).matchCutVoiceFragment.isInitialized);
        MatchCutVoiceFragment panel = EditActivity.getMenuController(editor).matchCutVoiceFragment;
        panel.thumbScrollView.appScrollTo(panel.thumbScrollView.getScrollX(1000), false);
        runUntil(() -> true);
        // The point is read back from the strip and not assumed to be 1000, so the asserts compare
        // against whatever progress the scroll produced.
        int point = panel.thumbScrollView.getProgress();
        click(panel.requireView().findViewById(R.id.flAddDel));
        shot(editor);
        click(panel.requireView().findViewById(R.id.ivSure));
        // Arrays.asList(point) is a one-element list, so each assert requires exactly one stored
        // point, equal to the progress read above.
        assertEquals(Arrays.asList(point), music.getMatchCutPoints());
        assertEquals(Arrays.asList(point), editor.editDataManager.getTrimmedMusic().get(0).getMatchCutPoints());
    }
}
