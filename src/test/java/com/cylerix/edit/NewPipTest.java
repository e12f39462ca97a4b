package com.cylerix.edit;

import com.cylerix.android.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effects tab's new-pip button: for the unpaid account the pay check shows the VIP offer (tip 84) and no album opens; the clip menu's switch-to-pip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class NewPipTest extends EditorTestBase {

    @Test
    public void newPipStaysClosedToTheUnpaidAccount() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.btn_new_pip);
        shot(editor);
        assertNull(shadowOf(editor).peekNextStartedActivity());
        assertTrue(editor.vipPopupDialog.isShowing());
        assertEquals(0, editor.editDataManager.getCollages().size());
    }

    /** The clip menu's switch-to-pip: the first clip leaves the main track and plays as a pip in the engine. */
    @Test
    public void switchToPipReachesTheEngine() throws Exception {
        EditActivity editor = openEditor();
        tapClip(editor, 0);
        runUntil(() -> editor.findViewById(R.id.btn_switch_pip).isShown());
        click(editor, R.id.btn_switch_pip);
        assertEquals(1, EditActivity.getSceneList(editor).size());
        runUntil(() -> editor.getEditorVideo().getObjectList().contains(editor.editDataManager.getCollages().get(0).getMediaObject()));
    }
}
