package com.cylerix.function.doodle;

import android.view.View;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.view.edit.DataGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A stroke drawn in the doodle panel of the effects tab, saved as a picture on the timeline and the video; copied and deleted from its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class DoodleFragmentTest extends PanelTestBase {

    @Test
    public void doodleReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.btn_doodle);
        View paint = shown(editor, R.id.paint_view);
        drag(paint, paint.getWidth() / 4f, paint.getHeight() / 2f, paint.getWidth() * 3 / 4f);
        click(editor.findViewById(R.id.btn_doodle_undo)); // the stroke taken back and brought back
        assertTrue(editor.findViewById(R.id.btn_doodle_reduction).isEnabled());
        click(editor.findViewById(R.id.btn_doodle_reduction));
        assertFalse(editor.findViewById(R.id.btn_doodle_reduction).isEnabled());
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        frames(paint, 500); // the panel slides away
        GraffitiInfo doodle = editor.getTimeline().getGraffiti(0);
        assertTrue(new File(doodle.getPath()).length() > 0);
        assertTrue(editor.getVirtualVideo().getObjectList().contains(doodle.getLiteObject()));

        // chosen on the text tab's track, the doodle is copied and the copy deleted from its menu
        click(editor, R.id.btn_menu_edit);
        click(editor, R.id.btn_menu_word);
        DataGroupView track = editor.getDataGroupView();
        tap(track, track.dataList.get(0).getShowRectF().centerX(), track.dataList.get(0).getShowRectF().centerY() - track.startYOffset);
        click(editor, R.id.btn_doodle_copy);
        assertEquals(2, editor.getTimeline().graffiti.size());
        click(editor, R.id.btn_doodle_delete);
        assertEquals(1, editor.getTimeline().graffiti.size());
    }
}
