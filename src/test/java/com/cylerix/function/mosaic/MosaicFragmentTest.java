package com.cylerix.function.mosaic;

import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.type.MosaicType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.MOInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A block mosaic, chosen in the mosaic panel of the effects tab, put on the timeline and the video; another added, edited, copied and deleted from its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MosaicFragmentTest extends PanelTestBase {

    @Test
    public void mosaicReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.btn_osd);
        MosaicFragment panel = EditActivity.getMenuController(editor).mosaicFragment;
        runUntil(() -> panel != null && panel.isVisible());
        RecyclerView list = panel.getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        shot(editor);
        click(editor, R.id.ivSure);
        assertEquals(1, editor.editDataManager.getMosaics().size());
        assertEquals(MosaicType.MOSAIC_BLOCK.ordinal(), editor.editDataManager.getMosaics().get(0).getStyleId());
        assertTrue(editor.getEditorVideo().getObjectList().contains(editor.editDataManager.getMosaics().get(0).getObject()));

        // the mosaic menu's add opens the panel for another
        click(editor, R.id.btn_mosaic_add);
        assertTrue(panel.isVisible());
        click(list.findViewHolderForAdapterPosition(1).itemView);
        click(editor, R.id.ivSure);
        assertEquals(2, editor.editDataManager.getMosaics().size());
        // the new mosaic stays chosen: its menu's edit opens the panel on it, its delete takes it off the project and the video
        click(editor, R.id.btn_mosaic_edit);
        assertTrue(panel.isVisible());
        click(editor, R.id.ivSure);
        // its copy goes on the project and the video
        click(editor, R.id.btn_mosaic_copy);
        assertEquals(3, editor.editDataManager.getMosaics().size());
        assertTrue(editor.getEditorVideo().getObjectList().contains(editor.editDataManager.getMosaics().get(2).getObject()));
        Object object = ((MOInfo) EditActivity.getMenuController(editor).editorHost.getCurrent()).getObject();
        click(editor, R.id.btn_mosaic_delete);
        assertEquals(2, editor.editDataManager.getMosaics().size());
        assertFalse(editor.getEditorVideo().getObjectList().contains(object));
    }

    @Test
    public void cancelledMoveKeepsTheMosaicInPlace() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.btn_osd);
        MosaicFragment panel = EditActivity.getMenuController(editor).mosaicFragment;
        runUntil(() -> panel != null && panel.isVisible());
        RecyclerView list = panel.getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        click(editor, R.id.ivSure);
        RectF placed = new RectF(editor.editDataManager.getMosaics().get(0).getShowRectF());
        // its edit, the box's corner dragged in and the edit cancelled
        click(editor, R.id.btn_mosaic_edit);
        assertTrue(panel.isVisible());
        RectF box = panel.cropView.toView(panel.cropView.getCrop());
        drag(panel.cropView, box.right, box.bottom, box.right - 60);
        assertNotEquals(placed, panel.cropView.getCropF());
        click(panel.requireView().findViewById(R.id.ivCancel));
        assertEquals(1, editor.editDataManager.getMosaics().size());
        assertEquals(placed, editor.editDataManager.getMosaics().get(0).getShowRectF());
    }
}
