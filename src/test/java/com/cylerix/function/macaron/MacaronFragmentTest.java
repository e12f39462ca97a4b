package com.cylerix.function.macaron;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The picture clip's style button: the server's styles listed; a style stays locked for the unpaid account with no ad and the clip keeps its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MacaronFragmentTest extends PanelTestBase {

    @Test
    public void styleStaysLockedForTheUnpaidAccount() throws Exception {
        EditActivity editor = openClip(0);
        String before = editor.sceneList.get(0).firstMediaObject().getMediaPath();
        click(shown(editor, R.id.btn_style));
        MacaronFragment panel = EditActivity.getMenuController(editor).macaronFragment;
        RecyclerView styles = panel.recyclerView;
        runUntil(() -> styles.getAdapter().getItemCount() >= 2 && styles.findViewHolderForAdapterPosition(1) != null);
        click(styles.findViewHolderForAdapterPosition(1).itemView);
        shot(editor);
        assertFalse(CoreService.getInstance().getAccountModule().isVip());
        Thread.sleep(1500); // a reward would start the upload a second after the ad
        idle();
        assertEquals(0, panel.synthesisStartTime);
        assertEquals(before, editor.sceneList.get(0).firstMediaObject().getMediaPath());
    }

    /** The filter tab's style button opens the same panel. */
    @Test
    public void filterTabOpensTheStyles() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_filter);
        click(shown(editor, R.id.btn_macaron_style));
        runUntil(() -> EditActivity.getMenuController(editor).getCurrentFragment() instanceof MacaronFragment);
    }
}
