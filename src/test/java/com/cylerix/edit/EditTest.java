package com.cylerix.edit;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.view.edit.ThumbNailLineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editor as a new user opens it from home with a video and a picture, and edits their project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditTest extends EditorTestBase {

    @Test
    public void editorOpensWithBothClipsAndSplitsUndoesRedoesAndDeletes() throws Exception {
        EditActivity editor = openEditor();
        assertEquals(2, editor.sceneList.size());
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        assertTrue(timeline.isShown() && timeline.getGlobalVisibleRect(new Rect()));
        assertEquals(2, timeline.items.size());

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
    }
}
