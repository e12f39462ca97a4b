package com.cylerix.function.matchcut;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A cut point added at about 1 s of the first clip in the match-cut panel; the auto cut aligns it with a music beat at 1.5 s and splits the clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MatchCutMainFragmentTest extends PanelTestBase {

    @Test
    public void autoCutSplitsTheClip() throws Exception {
        EditActivity editor = openClip(0);
        SoundInfo music = new SoundInfo();
        music.setPath(video.getPath());
        music.setEnd(2000);
        music.setMatchCutPoints(new ArrayList<>(Arrays.asList(1500)));
        editor.editDataManager.setMusicTracks(new ArrayList<>(Arrays.asList(music)));
        int scenes = editor.sceneList.size();
        click(editor, R.id.btn_matchcut);
        runUntil(() -> EditActivity.getMenuController(editor).matchCutMainFragment != null
                && EditActivity.getMenuController(editor).matchCutMainFragment.seekAllowed);
        MatchCutMainFragment panel = EditActivity.getMenuController(editor).matchCutMainFragment;
        panel.timelineScrollView.appScrollTo(panel.timelineScrollView.getScrollX(1000), false);
        runUntil(() -> true);
        int point = panel.timelineScrollView.getProgress();
        click(panel.getView().findViewById(R.id.flAddDel));
        assertEquals(Arrays.asList(point), ((VideoOb) editor.sceneList.get(0).firstMediaObject().getTag()).getMatchCutPoints());
        click(panel.getView().findViewById(R.id.tv_auto));
        runUntil(() -> panel.autoCutFragment != null && panel.autoCutFragment.isVisible());
        shot(editor);
        click(panel.autoCutFragment.getView().findViewById(R.id.ivSure));
        runUntil(() -> true);
        assertEquals(scenes + 1, editor.sceneList.size());
        assertEquals(panel.resultScenes, editor.sceneList);
    }
}
