/*
 * Robolectric tests of the picker's GIF tab, with GIF decoding done by GifDecoderShadow. Each test
 * opens the picker from the home screen, switches to the GIF tab, types a search and fires the
 * keyboard's search action. It then polls the first child page's list until the result row is
 * present and its clip control is shown. One test chooses the result, imports it and checks the
 * editor's clip; the other chooses it and then taps the row itself, which takes it back out of the
 * chosen list.
 */
package com.cylerix.media.gif;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.media.adapter.GifSelectAdapter;

import org.junit.Test;
import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


/** The picker's GIF tab: a search shows the server's results, one is downloaded and chosen, the editor gets it as a clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = GifDecoderShadow.class)
public class GifMainFragmentTest extends EditorTestBase {

    @Test
    public void searchShowsTheServersResultsAndOneIsChosen() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siGif));
        GifMainFragment gifs = (GifMainFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frGif);
        EditText search = gifs.requireView().findViewById(R.id.etSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the first page (GIF) shows the one result that matches, between its head and foot
        RecyclerView list = gifs.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.viewRecycler);
        // Three items means the result row sits at list position 1, while the adapter's data list
        // holds the results alone, so its index 0 is that row.
        runUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(((GifSelectAdapter) list.getAdapter()).getData().get(0).url.endsWith("/files/gif_cat.gif"));

        // the result is downloaded into a file, and its row offers it to be chosen
        runUntil(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flClipClick).isShown());
        // The downloaded copy is a non-empty local file.
        assertTrue(new File(((GifSelectAdapter) list.getAdapter()).getData().get(0).mLocalPath).length() > 0);
        shot(picker, "SelectMediaActivity-gif");

        // chosen and imported: the editor's one clip lasts as long as the GIF's six frames of 250 ms
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvSelect));
        assertEquals(1, picker.checkedAdapter.getMediaListCopy().size());
        click(picker.findViewById(R.id.importBtn));
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        EditActivity editor = follow(picker, EditActivity.class);
        shot(editor, "EditActivity-gif");
        assertEquals(1, editor.sceneList.size());
        // Six frames of 250 ms, summed by the decoder shadow, give a 1500 ms clip.
        assertEquals(1500, editor.sceneList.get(0).getDurationMillis());
    }

    @Test
    public void tappingAChosenGifsRowTakesItOut() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siGif));
        GifMainFragment gifs = (GifMainFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frGif);
        EditText search = gifs.requireView().findViewById(R.id.etSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = gifs.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.viewRecycler);
        runUntil(() -> list.getAdapter().getItemCount() == 3);
        runUntil(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flClipClick).isShown());
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvSelect));
        assertEquals(1, picker.checkedAdapter.getMediaListCopy().size());
        // A tap on the row itself, rather than on its select mark, removes the already chosen GIF.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(0, picker.checkedAdapter.getMediaListCopy().size());
    }
}
