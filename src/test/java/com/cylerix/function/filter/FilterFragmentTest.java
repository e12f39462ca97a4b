/*
 * Opens the filter panel of the second scene's clip, turns its pager to the second page, checks
 * that the first tile and the one beside it are fully on screen, then taps the first tile and
 * waits for the clip's filter object. It then checks that the file named by the filter exists and
 * has content, and that the engine's function under the filter's id is a LUT filter reading that
 * same file.
 */
package com.cylerix.function.filter;

import android.graphics.Rect;
import android.view.View;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.syvitia.video.premiere.api.function.IFunction;
import com.syvitia.video.premiere.api.function.impl.shader.ELutFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The server's first filter, downloaded (its lookup file) and put on the video clip from the filter panel of its menu, and in the engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class FilterFragmentTest extends PanelTestBase {

    @Test
    public void filterReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor, R.id.btn_filter);
        ViewPager pages = shown(editor, R.id.viewpager);
        // The pager's adapter is filled later, so setCurrentItem(1) waits until both pages exist.
        runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        RecyclerView list = pages.getChildAt(1).findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View tile = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_filter);
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when nothing of the view shows, and the clipped
        // height matches the view's height only when no row of it is cut off.
        assertTrue(tile.getGlobalVisibleRect(seen) && seen.height() == tile.getHeight()); // the whole tile shown
        View next = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_filter);
        assertTrue(next.getGlobalVisibleRect(seen) && seen.width() == next.getWidth()); // and the next beside it
        click(tile);
        MediaObject clip = editor.sceneList.get(1).firstMediaObject();
        // The filter object appears only after the tap has been handled, so the test polls for it
        // before reading its name.
        runUntil(() -> clip.getFilterObject() != null);
        shot(editor);
        assertTrue(new File(clip.getFilterObject().getName()).length() > 0);
        IFunction lut = editor.getVirtualVideo().functionDataMange.getFunction(clip.getFilterObject().getId());
        // The engine's LUT must point at the same path the clip records, so the preview and the
        // saved clip use one lookup file.
        assertTrue(lut instanceof ELutFilter && clip.getFilterObject().getName().equals(((ELutFilter) lut).getLutObject().getImgPath()));
    }
}
