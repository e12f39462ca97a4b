package com.cylerix.function.effect;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.dialog.VipSubscribePopupDialog;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The store's effects in the effects panel of the editor's effects menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EffectsFragmentTest extends PanelTestBase {

    /**
     * "Glow" tapped: its pack downloads and the effect, from the playhead for the default 3 s, goes to the
     * engine's model; the engine then refuses the pack, whose config no key on this host decrypts.
     */
    @Test
    public void effectReachesTheEngine() throws Exception {
        EditActivity editor = openEditor();
        RecyclerView list = openPanel(editor);
        Exception refused = assertThrows(EInvalidArgumentException.class, () -> {
            click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_view));
            runUntil(() -> false);
        });
        EffectObject effect = (EffectObject) editor.getEditorVideo().getObjectList().get(0);
        assertEquals(0, effect.getStart());
        assertEquals(3000, effect.getEnd());
        assertTrue(new File(effect.getName(), "config.json").isFile());
        assertTrue(refused.getMessage().endsWith(effect.getName()));
    }

    /** "Sparkle" (paid) tapped by the unpaid account: the subscribe offer, and nothing downloaded or added. */
    @Test
    public void paidEffectAsksForVip() throws Exception {
        EditActivity editor = openEditor();
        RecyclerView list = openPanel(editor);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_view));
        shot(editor);
        assertTrue(dialog(VipSubscribePopupDialog.class).isShowing());
        assertTrue(editor.getEditorVideo().getObjectList().isEmpty());
    }

    /** The effects panel opened from the effects menu: its first list once the store's two effects show. */
    private static RecyclerView openPanel(EditActivity editor) throws Exception {
        click(editor, R.id.btn_menu_effect);
        click(shown(editor, R.id.rb_effect));
        ViewPager pages = shown(editor, R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        RecyclerView list = pages.getChildAt(0).findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }
}
