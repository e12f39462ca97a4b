package com.cylerix.function.mask;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.shader.MaskObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.mask.model.MaskManager;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The circular mask, chosen in the mask panel of the clip's menu, put on the scene's clip that the engine is handed;
 * the reload that the panel's close starts builds the engine's mask shader from the mask's pack folder, which the
 * engine refuses here: the pack's config is not decrypted (placeholder key).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MaskFragmentTest extends PanelTestBase {

    @Test
    public void maskReachesTheEngine() throws Exception {
        EditActivity editor = openClip(0);
        click(shown(editor, R.id.btn_mask));
        runUntil(() -> EditActivity.getMenuController(editor).maskFragment != null
                && EditActivity.getMenuController(editor).maskFragment.isVisible());
        RecyclerView list = EditActivity.getMenuController(editor).maskFragment.getView().findViewById(R.id.mask_type);
        runUntil(() -> list.findViewHolderForAdapterPosition(MaskManager.CIRCULAR) != null);
        shot(editor);
        click(list.findViewHolderForAdapterPosition(MaskManager.CIRCULAR).itemView);
        click(editor.findViewById(R.id.ivSure));
        MaskObject mask = editor.getEditorVideo().getSceneList().get(0).firstMediaObject().getMask();
        assertEquals(MaskManager.CIRCULAR, mask.getType());
        EInvalidArgumentException refused = assertThrows(EInvalidArgumentException.class, () -> runUntil(() -> false));
        assertTrue(refused.getMessage().endsWith(mask.getName()));
    }
}
