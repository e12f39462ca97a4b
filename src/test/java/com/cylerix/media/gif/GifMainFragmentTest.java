package com.cylerix.media.gif;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.media.adapter.GifSelectAdapter;

import org.junit.Test;
import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;


/** The picker's GIF tab: a search shows the server's results, one is downloaded to be chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GifMainFragmentTest extends MediaStartTest {

    @Test
    public void searchShowsTheServersResultsAndOneIsDownloaded() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siGif));
        GifMainFragment gifs = (GifMainFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frGif);
        EditText search = gifs.requireView().findViewById(R.id.etSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the first page (GIF) shows the one result that matches, between its head and foot
        RecyclerView list = gifs.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.viewRecycler);
        runUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(((GifSelectAdapter) list.getAdapter()).getData().get(0).url.endsWith("/files/sticker_heart.png"));
        shot(picker, "SelectMediaActivity-gif");

        // the result is downloaded into a file, and its row offers it to be chosen
        runUntil(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flClipClick).isShown());
        assertTrue(new File(((GifSelectAdapter) list.getAdapter()).getData().get(0).mLocalPath).length() > 0);
    }
}
