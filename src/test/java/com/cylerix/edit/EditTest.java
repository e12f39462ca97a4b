package com.cylerix.edit;

import android.graphics.Rect;

import com.cylerix.android.videoeditor.R;
import com.cylerix.view.edit.ThumbNailLineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The editor as a new user opens it from home with a video and a picture, and edits their project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditTest extends EditorTestBase {

    @Test
    public void editorOpensWithBothClipsOnItsTimeline() throws Exception {
        EditActivity editor = openEditor();
        assertEquals(2, editor.sceneList.size());
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        assertTrue(timeline.isShown() && timeline.getGlobalVisibleRect(new Rect()));
        assertEquals(2, timeline.items.size());
    }
}
