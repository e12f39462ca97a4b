/*
 * Adds a second sticker pack to the fake server's catalog, opens the editor and follows its
 * sticker panel's store button into the shop. It then walks three of the shop's pages and checks
 * the shopping module's record after each tap. The catalog is changed before openEditor, so the
 * added pack is already there when the shop loads its list. The page helper finds each page's
 * fragment among the children of the shop's host fragment. Each details screen is taken from the
 * shop with follow.
 */
package com.cylerix.videoeditor.ui.main.shopping;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingBackgroundDetailsActivity;
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingStickerDetailsActivity;
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingTextDetailsActivity;
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingTextSubFragment;
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingBackgroundFragment;
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingStickerFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shop from the editor's sticker panel: its sticker tab, a free pack's, a background's and a font's details, a VIP pack that stays locked without an ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ShoppingTest extends EditorTestBase {

    @Test
    public void theStickerPanelsShopShowsAFreePackAndKeepsAVipPackLocked() throws Exception {
        // A deep copy of the first sticker pack keeps every field of a working entry; only its id,
        // name and VIP flag are changed, so the copy differs from the original in those three
        // fields alone.
        JsonObject vip = server.catalog.getAsJsonObject("material.stickersCategoryList").getAsJsonArray("list").get(0).getAsJsonObject().deepCopy();
        vip.addProperty("id", "12");
        vip.addProperty("name", "Stars");
        vip.addProperty("is_vip", 1);
        // Appended after the catalog's packs, so the test expects it at row 1, which holds only
        // while the list starts with exactly one pack.
        server.catalog.getAsJsonObject("material.stickersCategoryList").getAsJsonArray("list").add(vip);
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_sticker);
        shot(editor, "EditActivity-sticker");
        click(editor, R.id.ivStore);
        ShoppingActivity shop = follow(editor, ShoppingActivity.class);
        RecyclerView packs = page(shop, ShoppingStickerFragment.class).requireView().findViewById(R.id.viewRecycler);
        // Two rows are awaited: the catalog's first pack at row 0 and the added VIP copy at row 1.
        waitFor(() -> packs.getAdapter() != null && packs.getAdapter().getItemCount() >= 2);
        shot(shop);

        // Tapping the VIP pack's status control without watching an ad must leave nothing recorded
        // for id 12, the id given to the copy above.
        click(Walk.row(packs, 1).findViewById(R.id.flStatus));
        assertEquals("VIP", ((TextView) Walk.row(packs, 1).findViewById(R.id.tvType)).getText().toString());
        assertFalse(CoreService.getInstance().getShoppingModule().hasAddInfo(2, 12));

        // Row 0 is the unchanged pack; its details screen records it on the add tap and then
        // finishes itself, which both assertions below check.
        click(Walk.row(packs, 0));
        ShoppingStickerDetailsActivity details = follow(shop, ShoppingStickerDetailsActivity.class);
        shot(details);
        click(details.findViewById(R.id.tvVipAdd));
        assertTrue(CoreService.getInstance().getShoppingModule().hasAddInfo(2, 11));
        assertTrue(details.isFinishing());

        ((ViewPager) shop.findViewById(R.id.viewVideoPage)).setCurrentItem(3);
        frames(shop.getWindow().getDecorView(), 700); // the pager turns to the page
        // Page index 3 is the one this test expects to hold the backgrounds fragment; it is looked
        // up by class only after the pager has had time to turn.
        RecyclerView backgrounds = page(shop, ShoppingBackgroundFragment.class).requireView().findViewById(R.id.viewRecycler);
        waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 0);
        click(Walk.row(backgrounds, 0));
        ShoppingBackgroundDetailsActivity background = follow(shop, ShoppingBackgroundDetailsActivity.class);
        Walk.layout(background);
        shot(background);
        waitFor(() -> background.findViewById(R.id.tvVipAdd).isShown()); // once the server's backgrounds arrive
        click(background.findViewById(R.id.tvVipAdd));
        assertTrue(CoreService.getInstance().getShoppingModule().hasAddInfo(3, 41));

        ((ViewPager) shop.findViewById(R.id.viewVideoPage)).setCurrentItem(1);
        frames(shop.getWindow().getDecorView(), 700); // the pager turns to the page
        RecyclerView fonts = page(shop, ShoppingTextSubFragment.class).requireView().findViewById(R.id.viewRecycler);
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() > 0);
        click(Walk.row(fonts, 0));
        ShoppingTextDetailsActivity font = follow(shop, ShoppingTextDetailsActivity.class);
        Walk.layout(font);
        shot(font);
        waitFor(() -> font.findViewById(R.id.llVipAdd).isShown());
        click(font.findViewById(R.id.llVipAdd));
        assertTrue(CoreService.getInstance().getShoppingModule().hasAddInfo(1, 31));
    }

    /**
     * Returns the first child fragment of the shop's host fragment that is an instance of type,
     * subclasses included, or null. Callers call requireView on the result at once, so a page not
     * yet created fails the test there.
     */
    private static Fragment page(ShoppingActivity shop, Class<? extends Fragment> type) {
        for (Fragment page : shop.getSupportFragmentManager().findFragmentById(R.id.shoppingFragment).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page;
        }
        return null;
    }
}
