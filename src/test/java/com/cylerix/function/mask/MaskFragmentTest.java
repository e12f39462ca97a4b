package com.cylerix.function.mask;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.mask.model.MaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The mask panel from the clip's menu, with "none" and the six shapes side by side. A shape chosen goes to the engine,
 * whose mask refuses the pack's undecrypted config on this host, so none is chosen here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MaskFragmentTest extends PanelTestBase {

    @Test
    public void maskPanelOffersItsShapes() throws Exception {
        EditActivity editor = openClip(0);
        click(shown(editor, R.id.btn_mask));
        runUntil(() -> EditActivity.getMenuController(editor).maskFragment != null
                && EditActivity.getMenuController(editor).maskFragment.isVisible());
        RecyclerView list = EditActivity.getMenuController(editor).maskFragment.getView().findViewById(R.id.mask_type);
        runUntil(() -> list.findViewHolderForAdapterPosition(MaskManager.CIRCULAR) != null);
        shot(editor);
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
