/*
 * Opens the caption panel's font tab in the editor and taps its first tile to open the font
 * manager. There it deletes the server font "Round" and checks that both the manager's list and
 * the text module's stored fonts shrink. The manager's first tile then opens the "more" screen,
 * whose first entry is "Round"; tapping it and returning brings the list back to its first size.
 * Results between screens are passed back by hand through Robolectric's receiveResult.
 */
package com.cylerix.function.recording;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.subtitle.adapter.TextFontDataAdapter;
import com.cylerix.model.TextManageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.cylerix.function.subtitle.SubTextFragmentTest.customPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The caption panel's font tab opens the font manager; a font deleted there is fetched again from the server under "more" and rejoins the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TextManageActivityTest extends PanelTestBase {

    @Test
    public void deletedFontComesBackFromTheServer() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_word);
        click(editor, R.id.rb_text);
        ViewPager pages = editor.findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        View page = customPage(editor);
        click(page.findViewById(R.id.rb_font));
        RecyclerView fonts = page.findViewById(R.id.rv_data);
        // More than two items and a bound first holder are needed before the first tile can be
        // cast and tapped.
        runUntil(() -> fonts.getAdapter().getItemCount() > 2 && fonts.findViewHolderForAdapterPosition(0) != null);
        TextFontDataAdapter.FontViewHolder manageTile = (TextFontDataAdapter.FontViewHolder) fonts.findViewHolderForAdapterPosition(0);
        runUntil(() -> manageTile.blockView.getIvIcon().getDrawable() != null);
        frames(fonts, 100);
        click(manageTile.blockView);
        TextManageActivity manage = follow(editor, TextManageActivity.class);
        shot(manage);
        // Both values are taken before anything is deleted; count is the size the list must return
        // to, and at is where "Round" sits.
        int count = manage.adapter.getItemCount();
        int at = roundAt(manage);
        RecyclerView list = manage.findViewById(R.id.viewRecycler);
        // Above Android 10 (this host: 35) the list has no import tile; its second tile is a font, whose tap opens nothing.
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // A non-null ttfInfo at position 1 confirms that the second tile is a font and not an
        // import tile.
        assertNotNull(manage.adapter.getData().get(1).ttfInfo);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        // Nothing was queued to start, so tapping a font's body opens no screen.
        assertNull(shadowOf(manage).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list takes one tap a second
        runUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        click(list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.flDel));
        assertEquals(count - 1, manage.adapter.getItemCount());
        // The stored list holds one item fewer than the adapter, since the adapter's first tile is
        // not a font. With count 10, the adapter drops to 9 after the delete and the module must
        // reach 8.
        runUntil(() -> CoreService.getInstance().getTextModule().listFontsBySort("0", 1).size() == count - 2);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        TextMoreActivity more = follow(manage, TextMoreActivity.class);
        runUntil(() -> more.adapter.getItemCount() > 0);
        assertEquals("Round", more.adapter.getData().get(0).code);
        View tile = ((RecyclerView) more.findViewById(R.id.viewRecycler)).findViewHolderForAdapterPosition(0).itemView;
        runUntil(() -> ((ImageView) tile.findViewById(R.id.ivFont)).getDrawable() != null);
        frames(tile, 100);
        shot(more);
        click(tile);
        more.onBackPressed();
        // Robolectric does not deliver results on its own; the more screen's result code and
        // intent are handed to the manager here.
        shadowOf(manage).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        idle();
        assertEquals(count, manage.adapter.getItemCount());
        // The return value is ignored; roundAt throws when "Round" is missing, so this call
        // asserts that the font is back in the list.
        roundAt(manage);
        manage.onBackPressed();
        assertTrue(shadowOf(manage).getResultIntent().getBooleanExtra("extra_manage_isupdate", false));
    }

    /** The place of the server's font "Round" in the manager's list; it must be there. */
    private static int roundAt(TextManageActivity manage) {
        // Linear scan; items without ttfInfo, such as the first tile, are skipped.
        for (TextManageInfo info : manage.adapter.getData()) {
            if (info.ttfInfo != null && "Round".equals(info.ttfInfo.code)) {
                return manage.adapter.getData().indexOf(info);
            }
        }
        // Throwing AssertionError fails the calling test at this point.
        throw new AssertionError("Round is not in the list");
    }
}
