package com.cylerix.media.gif;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The picker's GIF tab: a search shows the server's results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GifMainFragmentTest extends MediaStartTest {

    @Test
    public void searchShowsTheServersResults() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siGif));
        GifMainFragment gifs = (GifMainFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frGif);
        EditText search = gifs.requireView().findViewById(R.id.etSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the keyboard goes away and the window is laid out again
        picker.getWindow().getDecorView().requestLayout();
        // the first page (GIF) shows the one result that matches, between its head and foot
        RecyclerView list = gifs.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.viewRecycler);
        runUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        shot(picker, "SelectMediaActivity-gif");
    }
}
