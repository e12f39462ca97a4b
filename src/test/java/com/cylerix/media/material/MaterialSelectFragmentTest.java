package com.cylerix.media.material;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker's material library: the server's categories and items, one downloaded and chosen, then previewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MaterialSelectFragmentTest extends MediaStartTest {

    @Test
    public void downloadsChoosesAndPreviewsOne() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siMaterial));
        RecyclerView[] list = new RecyclerView[1];
        runUntil(() -> {
            for (Fragment f : picker.getSupportFragmentManager().findFragmentById(R.id.frMaterial).getChildFragmentManager().getFragments()) {
                if (f instanceof MaterialSelectFragment && f.getView() != null && f.getView().isShown()) list[0] = f.getView().findViewById(R.id.viewRecycler);
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 2 && list[0].findViewHolderForAdapterPosition(1) != null;
        });
        shot(picker, "SelectMediaActivity-material");
        // the first item after the head: downloaded on a tap, then chosen
        click(list[0].findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> picker.checkedAdapter.getMediaListCopy().size() == 1);
        shot(picker, "SelectMediaActivity-material-chosen");

        click(list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flClipClick));
        MaterialPicActivity preview = follow(picker, MaterialPicActivity.class);
        shot(preview);
        click(preview.findViewById(R.id.tvAdd));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("key_has_select", false));
    }
}

