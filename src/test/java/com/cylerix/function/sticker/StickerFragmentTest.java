package com.cylerix.function.sticker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.media.gif.GifDecoderShadow;
import com.cylerix.model.StickerInfo;
import com.cylerix.view.dialog.EndingDialog;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.sticker.StickerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The heart of the store's "Love" stickers, chosen in the sticker panel of the editor's menu, placed on the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StickerFragmentTest extends PanelTestBase {

    @Test
    public void stickerReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_sticker);
        ViewPager pages = shown(editor, R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 3);
        runUntil(() -> pages.getCurrentItem() == 3); // the store's first list opens first
        StickerFragment panel = EditActivity.getMenuController(editor).stickerFragment;
        StickerItemFragment page = (StickerItemFragment) panel.pageAdapter.getFragment(3);
        RecyclerView list = page.getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_block));
        runUntil(() -> panel.editingInfo != null);
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        frames(pages, 500); // the panel slides away
        shot(editor);
        letGo(editor); // the sticker, still chosen on the text tab
        assertEquals(1, editor.editDataManager.getStickers().size());
        runUntil(() -> editor.getEditorVideo().getObjectList().contains(editor.editDataManager.getStickers().get(0).getLiteObject()));
    }

    /**
 * The panel's GIF tab: a GIF's picture tapped downloads it; confirmed, it is added with its frames, reaches the video and
 * plays, and the recent tab shows its picture.
 */
    @Test
    @Config(shadows = GifDecoderShadow.class)
    public void gifReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        StickerFragment panel = openPanel(editor);
        click(((CommonNavigator) panel.magicIndicator.getNavigator()).getTitleContainer().getChildAt(1));
        runUntil(() -> panel.gifFragment != null && panel.gifFragment.getView() != null && panel.gifFragment.getView().isShown());
        StickerGifFragment gifs = panel.gifFragment;
        runUntil(() -> gifs.pageAdapter != null && gifs.pageAdapter.getFragment(gifs.viewPager.getCurrentItem()) != null);
        RecyclerView list = gifs.pageAdapter.getFragment(gifs.viewPager.getCurrentItem()).getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_block)); // the list's sticker GIF
        runUntil(() -> panel.editingInfo != null);
        shot(editor, "StickerFragment-gif");
        click(gifs.sureView);
        frames(list, 500); // the panel slides away
        letGo(editor);
        StickerInfo gif = editor.editDataManager.getStickers().get(0);
        assertFalse(StickerManager.getInstance().findSticker(gif).getStickerParserInfo().frames.isEmpty());
        runUntil(() -> editor.getEditorVideo().getObjectList().contains(gif.getLiteObject()));
        click(editor, R.id.btn_play);
        frames(list, 1000);
        click(editor, R.id.rb_cancel_2); // the panel again: its recent tab shows the GIF's picture
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_sticker);
        frames(list, 500); // the panel slides in
        click(((CommonNavigator) panel.magicIndicator.getNavigator()).getTitleContainer().getChildAt(0));
        runUntil(() -> panel.pageAdapter.getFragment(0) != null && panel.pageAdapter.getFragment(0).getView() != null);
        RecyclerView recent = panel.pageAdapter.getFragment(0).getView().findViewById(R.id.rv_data);
        runUntil(() -> recent.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon)).getDrawable() != null);
    }

    /** The Mine tab's Add tile tapped at its centre, on its word, by the unpaid account: the VIP or ad choice. */
    @Test
    public void mineAddTileAsksForVipOrAd() throws Exception {
        EditActivity editor = openEditor();
        StickerFragment panel = openPanel(editor);
        click(((CommonNavigator) panel.magicIndicator.getNavigator()).getTitleContainer().getChildAt(2));
        runUntil(() -> panel.pageAdapter.getFragment(2) != null && panel.pageAdapter.getFragment(2).getView() != null);
        RecyclerView mine = panel.pageAdapter.getFragment(2).getView().findViewById(R.id.rv_data);
        runUntil(() -> mine.findViewHolderForAdapterPosition(0) != null);
        View add = mine.findViewHolderForAdapterPosition(0).itemView;
        tap(add, add.getWidth() / 2f, add.getHeight() / 2f);
        shot(editor);
        assertTrue(dialog(EndingDialog.class).isShowing());
    }

    /** The sticker panel, opened from the editor's text menu, once its tabs are loaded. */
    private static StickerFragment openPanel(EditActivity editor) throws InterruptedException {
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_sticker);
        StickerFragment panel = EditActivity.getMenuController(editor).stickerFragment;
        runUntil(() -> panel.navigatorAdapter != null && panel.navigatorAdapter.getCount() > 3);
        return panel;
    }
}
