package com.cylerix.function.matchcut;

import android.graphics.RectF;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.ThumbNailLineGroup;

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

    /** The video moved first and trimmed from its left past the first of its three cut points, and music whose first beat is 0.1 s in: the auto cut plays the video from 0.1 s before its first kept point, so that the point falls on the beat, and stops it 0.2 s before the second beat. */
    @Test
    public void aFirstBeatUnderAFifthOfASecondStartsTheClipBeforeItsPoint() throws Exception {
        EditActivity editor = openEditor();
        MediaObject clip = moveAndTrimVideo(editor, 0.2f);
        int from = Math.round(clip.getTrimStart() * 1000);
        VideoOb cuts = new VideoOb(clip);
        cuts.setMatchCutPoints(new ArrayList<>(Arrays.asList(from - 300, from + 300, from + 1000)));
        clip.setTag(cuts);
        SoundInfo music = new SoundInfo();
        music.setPath(video.getPath());
        music.setEnd(2000);
        music.setMatchCutPoints(new ArrayList<>(Arrays.asList(100, 700)));
        editor.editDataManager.setMusicTracks(new ArrayList<>(Arrays.asList(music)));
        click(editor, R.id.btn_matchcut);
        runUntil(() -> EditActivity.getMenuController(editor).matchCutMainFragment != null
                && EditActivity.getMenuController(editor).matchCutMainFragment.seekAllowed);
        MatchCutMainFragment panel = EditActivity.getMenuController(editor).matchCutMainFragment;
        click(panel.getView().findViewById(R.id.tv_auto));
        runUntil(() -> panel.autoCutFragment != null && panel.autoCutFragment.isVisible());
        assertEquals((from + 200) / 1000f, panel.resultScenes.get(0).firstMediaObject().getStartTime(), 0.01);
        assertEquals((from + 700) / 1000f, panel.resultScenes.get(0).firstMediaObject().getEndTime(), 0.01);
    }

    /** The video moved first and trimmed from its left past a cut point on it: at its start the button adds a point, it does not delete the unseen one. */
    @Test
    public void aPointTrimmedAwayIsNotDeleted() throws Exception {
        EditActivity editor = openEditor();
        MediaObject clip = moveAndTrimVideo(editor, 0.6f);
        waitFor(() -> editor.getVirtualVideo().isReady() && Math.abs(editor.getVirtualVideo().getDurationSeconds() - 6 + clip.getTrimStart()) < 0.1);
        VideoOb cuts = new VideoOb(clip);
        cuts.setMatchCutPoints(new ArrayList<>(Arrays.asList((int) (clip.getTrimStart() * 1000) - 100))); // a point set before the trim
        clip.setTag(cuts);
        click(editor, R.id.btn_matchcut);
        runUntil(() -> EditActivity.getMenuController(editor).matchCutMainFragment != null
                && EditActivity.getMenuController(editor).matchCutMainFragment.seekAllowed);
        MatchCutMainFragment panel = EditActivity.getMenuController(editor).matchCutMainFragment;
        panel.timelineScrollView.appScrollTo(panel.timelineScrollView.getScrollX(500), false);
        runUntil(() -> true);
        panel.timelineScrollView.appScrollTo(0, false);
        runUntil(() -> true);
        click(panel.getView().findViewById(R.id.flAddDel));
        assertEquals(2, ((VideoOb) editor.sceneList.get(0).firstMediaObject().getTag()).getMatchCutPoints().size());
    }

    /** The video moved first, then trimmed from its left by the given share of its width: the clip. */
    private MediaObject moveAndTrimVideo(EditActivity editor, float share) throws Exception {
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        RectF second = timeline.itemRects.get(1);
        press(timeline, second.centerX(), second.centerY(), 700, second.centerX() - second.width());
        waitFor(() -> !editor.isDragging && editor.getVirtualVideo().isReady() && Math.abs(editor.getVirtualVideo().getDurationSeconds() - 6) < 0.1);
        tapClip(editor, 0);
        RectF handle = new RectF(timeline.leftTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() + timeline.itemRects.get(0).width() * share);
        return editor.sceneList.get(0).firstMediaObject();
    }
}
