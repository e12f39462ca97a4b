/*
 * Drives the picker's material library tab, where the categories and items are nested fragments
 * under frMaterial. The tests find the page whose list has exactly four rows and tap its item
 * rows. Tapping a row downloads and checks the item, which is then counted in the picker's
 * checkedAdapter. Tapping flClipClick on a row opens a preview, either MaterialPicActivity or
 * MaterialPlayActivity, whose tvAdd returns RESULT_OK. The second test shows that a repeat tap on
 * the same row removes it from the checked list.
 */
package com.cylerix.media.material;

import android.app.Activity;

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

/** The picker's material library: the server's categories and items, a picture and a video downloaded, chosen and previewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MaterialSelectFragmentTest extends MediaStartTest {

    @Test
    public void downloadsChoosesAndPreviewsAPictureAndAVideo() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siMaterial));
        RecyclerView[] list = new RecyclerView[1];
        runUntil(() -> {
            // The pages are children of the fragment in frMaterial, so the child fragment manager
            // is searched. Only MaterialSelectFragment instances whose view already exists are
            // inspected.
            for (Fragment f : picker.getSupportFragmentManager().findFragmentById(R.id.frMaterial).getChildFragmentManager().getFragments()) {
                if (f instanceof MaterialSelectFragment && f.getView() != null) {
                    RecyclerView page = f.getView().findViewById(R.id.viewRecycler);
                    // the first category (Nature): a picture and a video between the head and the foot
                    if (page.getAdapter().getItemCount() == 4) list[0] = page;
                }
            }
            // Both item rows, positions 1 and 2, must be bound before the test taps them.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(2) != null;
        });
        shot(picker, "SelectMediaActivity-material");
        // the first item after the head: downloaded on a tap, then chosen
        click(list[0].findViewHolderForAdapterPosition(1).itemView);
        // The checked count reaching 1 shows that the tapped item was downloaded and added to the
        // picker's selection.
        waitFor(() -> picker.checkedAdapter.getMediaListCopy().size() == 1);
        shot(picker, "SelectMediaActivity-material-chosen");

        // flClipClick inside the row opens the preview instead of toggling the selection.
        click(list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flClipClick));
        MaterialPicActivity preview = follow(picker, MaterialPicActivity.class);
        shot(preview);
        click(preview.findViewById(R.id.tvAdd));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's result must carry key_has_select set to true. The default of false makes
        // the check fail if the extra is missing.
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("key_has_select", false));

        // the next item, a video: downloaded, chosen and played in MaterialPlayActivity
        click(list[0].findViewHolderForAdapterPosition(2).itemView);
        // The video is added to the picture already checked, so the count becomes 2.
        waitFor(() -> picker.checkedAdapter.getMediaListCopy().size() == 2);
        click(list[0].findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.flClipClick));
        MaterialPlayActivity player = follow(picker, MaterialPlayActivity.class);
        shot(player);
        click(player.findViewById(R.id.tvAdd));
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void aChosenMaterialTappedAgainIsNoLongerChosen() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        click(picker.findViewById(R.id.siMaterial));
        RecyclerView[] list = new RecyclerView[1];
        runUntil(() -> {
            for (Fragment f : picker.getSupportFragmentManager().findFragmentById(R.id.frMaterial).getChildFragmentManager().getFragments()) {
                if (f instanceof MaterialSelectFragment && f.getView() != null) {
                    RecyclerView page = f.getView().findViewById(R.id.viewRecycler);
                    if (page.getAdapter().getItemCount() == 4) list[0] = page;
                }
            }
            // Only the first item row is needed here, so the condition waits for position 1 alone.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(1) != null;
        });
        click(list[0].findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> picker.checkedAdapter.getMediaListCopy().size() == 1);
        // idle runs pending work between the two taps, so the second tap sees the item already
        // checked and unchecks it.
        idle();
        click(list[0].findViewHolderForAdapterPosition(1).itemView);
        idle();
        assertEquals(0, picker.checkedAdapter.getMediaListCopy().size());
    }
}

