package com.cylerix.function.effect;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.dialog.VipSubscribePopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The store's effects in the effects panel of the editor's effects menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EffectsFragmentTest extends PanelTestBase {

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
