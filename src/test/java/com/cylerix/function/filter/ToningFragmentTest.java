/*
 * Opens the adjust panel of the second scene's clip, picks brightness, and drags the seek bar
 * rightward from its centre. The first test checks that the clip's brightness ends above the
 * type's middle value. The second confirms a raised value, reopens the panel, drags leftward,
 * scrolls the timeline to its end and cancels, then expects the confirmed value and a hidden
 * panel.
 */
package com.cylerix.function.filter;

import android.view.View;
import android.widget.SeekBar;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.shader.AdjustObject;
import com.cylerix.core.models.type.AdjustType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video clip brightened on the adjust panel of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ToningFragmentTest extends PanelTestBase {

    @Test
    public void brightnessReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor, R.id.btn_adjust);
        click(shown(editor, R.id.btn_brightness));
        SeekBar bar = shown(editor, R.id.sbar_range);
        // The drag starts at the bar's centre and ends at 90% of its width, moving the value
        // right.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.9f);
        shot(editor);
        AdjustObject adjust = editor.sceneList.get(1).firstMediaObject().getAdjustObject();
        assertTrue(adjust.getBrightness() > AdjustObject.getMidValue(AdjustType.BRIGHTNESS));
    }

    /** A kept adjust, darkened again and cancelled with the playhead at the project's end, is put back. */
    @Test
    public void cancelAtTheEndPutsTheKeptAdjustBack() throws Exception {
        EditActivity editor = openClip(1);
        click(editor, R.id.btn_adjust);
        click(shown(editor, R.id.btn_brightness));
        SeekBar bar = shown(editor, R.id.sbar_range);
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.9f);
        // The same fragment and the same bar are used again when the panel reopens below, so these
        // references stay valid for the second round.
        ToningFragment toning = EditActivity.getMenuController(editor).toningFragment;
        click(toning.getView().findViewById(R.id.ivSure));
        // Read after ivSure, so this is the value that cancel must restore later.
        float kept = editor.sceneList.get(1).firstMediaObject().getAdjustObject().getBrightness();

        click(editor, R.id.btn_adjust);
        click(shown(editor, R.id.btn_brightness));
        // Dragging to 10% of the width lowers the value, so a restore is visible as a change back.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.1f);
        ((View) editor.findViewById(R.id.hsv_timeline)).scrollTo(Integer.MAX_VALUE / 2, 0);
        // A very large x scrolls the timeline as far as it goes, putting the playhead at the
        // project's end. idle lets the scroll's effects run before cancel.
        idle();
        click(toning.getView().findViewById(R.id.ivCancel));
        // The float tolerance allows for rounding. Cancel must bring back the kept value, not the
        // darker value from the drag.
        assertEquals(kept, editor.sceneList.get(1).firstMediaObject().getAdjustObject().getBrightness(), 0.001f);
        assertFalse(toning.isVisible());
    }
}
