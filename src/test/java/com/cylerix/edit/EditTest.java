package com.cylerix.edit;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.function.beauty.BeautyFragment;
import com.cylerix.function.crop.CropMirrorActivity;
import com.cylerix.function.cutout.CutoutFragment;
import com.cylerix.function.mask.MaskFragment;
import com.cylerix.function.matchcut.MatchCutMainFragment;
import com.cylerix.function.mosaic.MosaicFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.function.sticker.StickerFragment;
import com.cylerix.function.voicechange.VoiceChangerFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.ui.loading.StartTest;
import com.cylerix.videoeditor.ui.main.adapter.BaseFunItemAdapter;
import com.cylerix.videoeditor.ui.main.works.ItemEditFragment;
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType;
import com.cylerix.view.dialog.VipUseTipDialog;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor as a new user opens it from home with a video and a picture, and edits their project; the Tools tab's tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditTest extends EditorTestBase {

    @Test
    public void editorOpensWithBothClipsAndSplitsUndoesRedoesAndDeletes() throws Exception {
        EditActivity editor = openEditor();
        assertEquals(2, editor.sceneList.size());
        assertFalse(editor.findViewById(R.id.btnInsert).isShown()); // until speech is recognised
        // no tip of the VIP features in use: the new project uses none
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof VipUseTipDialog && d.isShowing()));
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        assertTrue(timeline.isShown() && timeline.getGlobalVisibleRect(new Rect()));
        assertEquals(2, timeline.items.size());
        // each clip draws its frames, taken from the thumbnail video
        runUntil(() -> timeline.items.stream().allMatch(item -> item.getThumb() != item.placeholderBitmap));
        shot(editor, "EditActivity-thumbnails");

        // select the first clip, move the playhead into it and split it there
        tapClip(editor, 0);
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (timeline.itemRects.get(0).width() / 2), 0);
        idle();
        int cut = editor.getCurrentPosition();
        click(editor, R.id.btn_split);
        assertEquals(3, editor.sceneList.size());
        assertEquals(cut, editor.sceneList.get(0).getDurationMillis(), 50);
        waitFor(() -> editor.getVirtualVideo().getSceneList().size() == 3); // the engine, rebuilt after its cover frame
        shot(editor, "EditActivity-split");

        tap(editor.findViewById(R.id.btn_undo), 5, 5);
        assertEquals(2, editor.sceneList.size());
        tap(editor.findViewById(R.id.btn_reduction), 5, 5);
        assertEquals(3, editor.sceneList.size());

        tapClip(editor, 1);
        click(editor, R.id.btn_delete);
        assertEquals(2, editor.sceneList.size());
        assertEquals(2, timeline.items.size());
        waitFor(() -> editor.getVirtualVideo().getSceneList().size() == 2);
        assertEquals(editor.sceneList.get(0).getDurationMillis() + editor.sceneList.get(1).getDurationMillis(), editor.totalDuration, 50);
        shot(editor, "EditActivity-deleted");

        // the last clips deleted: the editor keeps its 0.2 s placeholder picture
        tapClip(editor, 1);
        click(editor, R.id.btn_delete);
        tapClip(editor, 0);
        click(editor, R.id.btn_delete);
        assertEquals(1, editor.sceneList.size());
        assertTrue(editor.sceneList.get(0).firstMediaObject().getMediaPath().endsWith("ending.jpg"));
        assertEquals(0.2f, editor.sceneList.get(0).getDuration(), 0.01);
    }

    @Test
    public void aClipSelectedAgainIsTrimmedByItsHandleAndUndoRestoresIt() throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        tapClip(editor, 0);
        tapClip(editor, 0); // a second tap deselects it
        tapClip(editor, 0);
        assertFalse(timeline.keyframeHidden); // its trim handles are shown
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (timeline.itemRects.get(0).width() / 2), 0);
        shot(editor, "EditActivity-trim");
        MediaObject clip = editor.sceneList.get(0).firstMediaObject();
        float end = clip.getTrimEnd();
        float total = editor.getVirtualVideo().getDurationSeconds();

        // the right handle dragged a quarter of the clip to the left; the engine, rebuilt on release, plays it shorter
        RectF handle = new RectF(timeline.rightTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() - timeline.itemRects.get(0).width() / 4);
        assertEquals(end * 3 / 4, editor.sceneList.get(0).firstMediaObject().getTrimEnd(), 0.1);
        assertEquals(end * 3 / 4, editor.sceneList.get(0).getDuration(), 0.1);
        engineLasts(editor, total - end / 4);

        tap(editor.findViewById(R.id.btn_undo), 5, 5);
        assertEquals(end, editor.sceneList.get(0).firstMediaObject().getTrimEnd(), 0.01);
        assertEquals(end, editor.sceneList.get(0).getDuration(), 0.01);
        engineLasts(editor, total);

        // the same on the video clip
        tapClip(editor, 1);
        shot(editor, "EditActivity-trim-video");
        float length = editor.sceneList.get(1).getDuration();
        handle.set(timeline.rightTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() - timeline.itemRects.get(1).width() / 4);
        assertEquals(length * 3 / 4, editor.sceneList.get(1).firstMediaObject().getTrimEnd(), 0.1);
        engineLasts(editor, total - length / 4);
    }

    @Test
    public void theClipMenusKeyframeIsSetAndBackLeavesTheClip() throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        tapClip(editor, 0);
        // the playhead a third of the way into the picture: a keyframe there
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (timeline.itemRects.get(0).width() / 3), 0);
        idle();
        click(EditActivity.getEditMenuFragment(editor).getKeyframeButton());
        assertFalse(editor.sceneList.get(0).firstMediaObject().getAnimGroups().get(0).getAnimationObjects().isEmpty());
        // the device's back key leaves the clip and its menu; the editor stays open
        editor.onBackPressed();
        frames(timeline, 1000);
        assertEquals(2, EditActivity.getEditMenuFragment(editor).menuLevel);
        assertTrue(timeline.keyframeHidden);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The chosen clip's box dragged off the preview's left edge keeps a pixel inside it. */
    @Test
    public void aClipDraggedOffThePreviewsLeftKeepsAPixelInIt() throws Exception {
        EditActivity editor = openEditor();
        tapClip(editor, 0);
        EditDragMediaView box = EditActivity.getDragMediaView(editor);
        RectF shown = new RectF(box.rect);
        press(box, shown.centerX(), shown.centerY(), 0, shown.centerX() - shown.right - 100);
        assertEquals(1, box.rect.right, 0.01);
    }

    /** A keyframe set at three quarters of the picture, then the picture shortened by half from its right: no keyframe is left past its end. */
    @Test
    public void aPictureShortenedBeforeItsKeyframeKeepsNoneBeyondItsEnd() throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        tapClip(editor, 0);
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (timeline.itemRects.get(0).width() * 3 / 4), 0);
        idle();
        click(EditActivity.getEditMenuFragment(editor).getKeyframeButton());
        frames(timeline, 500);
        RectF handle = new RectF(timeline.rightTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() - timeline.itemRects.get(0).width() / 2);
        MediaObject picture = editor.sceneList.get(0).firstMediaObject();
        assertEquals(2, picture.getIntrinsicDuration(), 0.1);
        List<AnimationGroup> groups = picture.getAnimGroups();
        if (groups != null && !groups.isEmpty() && groups.get(0).getAnimationObjects() != null) {
            for (AnimationObject keyframe : groups.get(0).getAnimationObjects()) {
                assertTrue(keyframe.getAtTime() + " s past the picture's 2 s", keyframe.getAtTime() <= picture.getIntrinsicDuration() + 0.01f);
            }
        }
    }

    /** A 10 s project, which the editor first shows zoomed out: the last clip tapped is selected, with the time and the playhead in it. */
    @Test
    public void theLastClipOfATenSecondProjectIsSelectedWithThePlayheadInIt() throws Exception {
        addMedia(); // a second picture makes it 10 s
        File second = new File(picture.getParent(), "pic2.png");
        Files.copy(picture.toPath(), second.toPath());
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, second, "image/png", 0);
        EditActivity editor = importAll(openPicker(main = startToMain()), 3, EditActivity.class);
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        runUntil(() -> timeline.isShown() && timeline.items.size() == 3 && editor.totalDuration >= 10000);
        frames(timeline, 500);
        tapClip(editor, 2);
        assertEquals(2, timeline.selectedIndex);
        int[] clip = editor.getSceneBounds(2);
        int at = editor.getCurrentPosition();
        assertTrue(at + " in " + clip[0] + "-" + clip[1], at >= clip[0] && at <= clip[1]);
        // the playhead, at the timeline's scroll, stands over the clip drawn there
        RectF drawn = timeline.itemRects.get(2);
        int x = editor.findViewById(R.id.hsv_timeline).getScrollX() + (int) timeline.itemRects.get(0).left;
        assertTrue(x + " in " + drawn, x >= drawn.left && x <= drawn.right);
    }

    /** Waits until the editor's engine, done with its rebuilds, plays that many seconds. */
    private static void engineLasts(EditActivity editor, float seconds) {
        waitFor(() -> editor.getVirtualVideo().isReady() && Math.abs(editor.getVirtualVideo().getDurationSeconds() - seconds) < 0.1);
    }

    @Test
    public void aClipDraggedOnTheTimelineMovesInTheProject() throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        List<String> order = DraftTest.paths(editor);

        // the second clip held and dragged before the first
        RectF second = timeline.itemRects.get(1);
        press(timeline, second.centerX(), second.centerY(), 700, second.centerX() - second.width());
        waitFor(() -> !editor.isDragging);
        Collections.reverse(order);
        assertEquals(order, DraftTest.paths(editor));
        shot(editor, "EditActivity-reordered");

        // the video, now first, trimmed from its left by 60 % and then from its right: it stays chosen, the picture stays whole
        engineLasts(editor, 6); // the engine, rebuilt after the move
        tapClip(editor, 0);
        shot(editor, "EditActivity-trim-left");
        RectF handle = new RectF(timeline.leftTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() + timeline.itemRects.get(0).width() * 0.6f);
        MediaObject video = editor.sceneList.get(0).firstMediaObject();
        assertEquals(1.2, video.getTrimStart(), 0.1);
        assertEquals(2, video.getTrimEnd(), 0.01);
        engineLasts(editor, 4.8f);
        assertEquals(0, timeline.selectedIndex);
        shot(editor, "EditActivity-trim-right");
        handle.set(timeline.rightTrimRect);
        press(timeline, handle.centerX(), handle.centerY(), 0, handle.centerX() - timeline.itemRects.get(0).width() / 4);
        assertEquals(1.2, video.getTrimStart(), 0.1);
        assertEquals(1.8, video.getTrimEnd(), 0.1);
        engineLasts(editor, 4.6f);
        assertEquals(0, timeline.selectedIndex);
        assertEquals(4, editor.sceneList.get(1).getDuration(), 0.01);
    }

    @Test
    public void playPlaysTheVideoAndThePictureTheirWholeLength() throws Exception {
        EditActivity editor = openEditor();
        int total = editor.videoView.getDuration();
        click(editor, R.id.btn_play);
        long start = SystemClock.uptimeMillis(); // the clock that the player reads moves only as the test idles it
        runUntil(() -> !editor.isVideoPlaying());
        assertTrue(SystemClock.uptimeMillis() - start >= total);
        // at the end the play button offers Play again, and Export keeps its own picture
        assertSame(editor.getDrawable(R.drawable.svg_play2_2_22dp).getConstantState(), ((ImageView) editor.findViewById(R.id.btn_play)).getDrawable().getConstantState());
        assertSame(editor.getDrawable(R.drawable.edit_ic_export).getConstantState(), ((ImageView) editor.findViewById(R.id.btnExport)).getDrawable().getConstantState());
    }

    @Test
    public void fullScreenOpensFromThePlayRowAndItsButtonLeavesIt() throws Exception {
        EditActivity editor = openEditor();
        View full = editor.findViewById(R.id.btnFullScreen);
        Rect seen = new Rect();
        assertTrue(full.getGlobalVisibleRect(seen) && seen.width() == full.getWidth()); // the whole play row in the window
        click(full);
        shot(editor, "EditActivity-full");
        click(editor, R.id.btn_full);
        assertTrue(editor.findViewById(R.id.rl_play).isShown());
        assertFalse(editor.findViewById(R.id.ll_full_screen).isShown());
    }

    /** Full screen, the editor left for another app and come back to: it resumes in full screen with its play bar. */
    @Test
    public void fullScreenResumesWithItsPlayBar() throws Exception {
        EditActivity editor = openEditor();
        click(editor.findViewById(R.id.btnFullScreen));
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(editor);
        instrumentation.callActivityOnStop(editor);
        instrumentation.callActivityOnRestart(editor);
        instrumentation.callActivityOnStart(editor);
        instrumentation.callActivityOnResume(editor);
        assertTrue(editor.findViewById(R.id.ll_full_screen).isShown());
        assertTrue(editor.findViewById(R.id.rl_fu_screen).isShown());
    }

    /** In full screen, a tap on the picture toggles the play bar, so a second tap leaves it at hand. */
    @Test
    public void twoTapsInFullScreenLeaveThePlayBarShown() throws Exception {
        EditActivity editor = openEditor();
        click(editor.findViewById(R.id.btnFullScreen));
        View picture = editor.findViewById(R.id.ll_full_screen);
        tap(picture, picture.getWidth() / 2f, picture.getHeight() / 3f);
        tap(picture, picture.getWidth() / 2f, picture.getHeight() / 3f);
        assertTrue(editor.findViewById(R.id.rl_fu_screen).isShown());
    }

    @Test
    public void theClipsFrameFreezesAtThePlayhead() throws Exception {
        EditActivity editor = openEditor();
        tapClip(editor, 1);
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        // the playhead a third of the way into the video
        RectF clip = timeline.itemRects.get(1);
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (clip.left - timeline.itemRects.get(0).left + clip.width() * 0.37f), 0);
        idle();
        click(editor, R.id.btn_freeze);
        // the video split at the playhead, its frame there a picture between the halves
        runUntil(() -> editor.sceneList.size() == 4);
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, editor.sceneList.get(2).firstMediaObject().getMediaType());
        shot(editor, "EditActivity-freeze");
    }

    @Test
    public void theReversedClipPlaysFromTheClipMenuAndTheToolsTab() throws Exception {
        EditActivity editor = openEditor();
        tapClip(editor, 1);
        click(editor, R.id.btn_upside_down);
        assertReversed(editor, 1);
        editor.exitEditor();
        assertReversed(importTo(tool(HomeItemType.upend)), 0);
    }

    /** A keyframe set on the video, which is then reversed from the clip menu and the reversal undone: the video keeps its keyframe where it was set. */
    @Test
    public void aReversedClipUndoneKeepsItsKeyframe() throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        tapClip(editor, 1);
        RectF clip = timeline.itemRects.get(1);
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo((int) (clip.left - timeline.itemRects.get(0).left + clip.width() * 0.3f), 0);
        idle();
        click(EditActivity.getEditMenuFragment(editor).getKeyframeButton());
        // the keyframes at the start, at the playhead and at the end: the one at the playhead
        float at = editor.sceneList.get(1).firstMediaObject().getAnimGroups().get(0).getAnimationObjects().get(1).getAtTime();
        click(editor, R.id.btn_upside_down);
        assertReversed(editor, 1);
        MediaObject reversed = editor.sceneList.get(1).firstMediaObject();
        assertEquals(reversed.getDuration() - at, reversed.getAnimGroups().get(0).getAnimationObjects().get(1).getAtTime(), 0.01);

        tap(editor.findViewById(R.id.btn_undo), 5, 5);
        MediaObject video = editor.sceneList.get(1).firstMediaObject();
        assertFalse(video.getMediaPath().contains("reverse_"));
        assertEquals(at, video.getAnimGroups().get(0).getAnimationObjects().get(1).getAtTime(), 0.01);
    }

    @Test
    public void eachToolOfTheToolsTabOpensItsOwnPanel() throws Exception {
        addMedia();
        main = startToMain();
        Map<HomeItemType, Class<?>> tools = new LinkedHashMap<>();
        tools.put(HomeItemType.cutout, CutoutFragment.class); // chroma key
        tools.put(HomeItemType.mosaic, MosaicFragment.class);
        tools.put(HomeItemType.addStickers, StickerFragment.class);
        tools.put(HomeItemType.tailor, CropMirrorActivity.class); // the first clip, the picture, cropped
        tools.put(HomeItemType.matchCut, MatchCutMainFragment.class);
        tools.put(HomeItemType.speed, SpeedFragment.class);
        tools.put(HomeItemType.beauty, BeautyFragment.class);
        tools.put(HomeItemType.transformVoice, VoiceChangerFragment.class);
        tools.put(HomeItemType.mask, MaskFragment.class);
        for (Map.Entry<HomeItemType, Class<?>> tool : tools.entrySet()) {
            EditActivity editor = importTo(tool(tool.getKey()));
            runUntil(() -> EditActivity.getMenuController(editor).getCurrentFragment() != null
                    || shadowOf(editor).peekNextStartedActivity() != null);
            Intent screen = shadowOf(editor).getNextStartedActivity();
            assertEquals(tool.getKey().name(), tool.getValue().getName(), screen != null
                    ? screen.getComponent().getClassName() : EditActivity.getMenuController(editor).getCurrentFragment().getClass().getName());
            shot(editor, "EditActivity-" + tool.getKey());
            editor.exitEditor();
        }
    }

    /** The clip at that index becomes the reversed copy of the video, which the editor's player holds and shows. */
    private static void assertReversed(EditActivity editor, int index) {
        runUntil(() -> editor.virtualVideo.getSceneList().size() > index
                && editor.virtualVideo.getSceneList().get(index).firstMediaObject().getMediaPath().contains("reverse_"));
        assertEquals(2, editor.sceneList.get(index).getDuration(), 0.1);
        assertNotNull(editor.virtualVideo.getSnapshot(editor, editor.getSceneBounds(index)[0] + 1000, -1, -1));
    }

    /** The picker's media chosen and imported (the video alone where the tool's album shows videos only): the editor. */
    private EditActivity importTo(SelectMediaActivity picker) {
        if (picker.getVideoPhotoSelectFragment() != null) return importAll(picker, 2, EditActivity.class);
        choose(grid(picker.getVideoSelectFragment()), 1);
        click(picker.findViewById(R.id.importBtn));
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        return follow(picker, EditActivity.class);
    }

    /** The home screen's Tools tab and its tool of that type tapped, storage allowed: the picker that it opens. */
    private SelectMediaActivity tool(HomeItemType type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<CommonPagerTitleView> tabs = new ArrayList<>();
        StartTest.collect(main.findViewById(R.id.viewBottom), tabs);
        click(tabs.get(2));
        frames(main.getWindow().getDecorView(), 700); // the pager turns to the tab
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof ItemEditFragment)) continue;
            for (int id : new int[]{R.id.rv_effect_fun, R.id.rv_textmusic_fun, R.id.rv_trim_fun}) {
                RecyclerView list = tab.requireView().findViewById(id);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    if (((BaseFunItemAdapter) list.getAdapter()).getData().get(i).getItemType() == type) {
                        int at = i;
                        runUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
                        click(list.findViewHolderForAdapterPosition(at).itemView);
                        return follow(main, SelectMediaActivity.class);
                    }
                }
            }
        }
        throw new AssertionError("no tool " + type);
    }
}
