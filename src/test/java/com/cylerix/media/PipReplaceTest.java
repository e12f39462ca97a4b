/*
 * Opens a pip and adds a second picture to the media store in a separate Screenshots folder. It
 * then taps the pip's replace button and picks only that picture in the picker. The picker's
 * result is fed back to the editor by hand. The test expects the first collage to point at the new
 * file and its media object to be in the engine's object list.
 */
package com.cylerix.media;

import android.content.Intent;
import android.provider.MediaStore.Images;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.media.adapter.MediaListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pip menu's replace: the picker's single launch returns another picture, which takes the pip's place in the project and the engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PipReplaceTest extends PanelTestBase {

    @Test
    public void singleAlbumReplacesThePip() throws Exception {
        EditActivity editor = openPip();
        // Screenshots is a sibling of the picture's folder, so `addToStore` gives the new file its
        // own `bucket_id`, taken from the parent path's hash.
        File shots = new File(picture.getParentFile().getParentFile(), "Screenshots");
        shots.mkdirs();
        File other = VirtualVideoTest.makePicture(shots);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, other, "image/png", 0);
        click(editor, R.id.btn_pip_replace);
        // The started intent is only peeked here, so it can be answered with the picker's result
        // later.
        Intent single = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity album = follow(editor, SelectMediaActivity.class);
        RecyclerView grid = grid(album.getPhotoSelectFragment());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(i);
            // Only cells of view type 2 whose data path contains "Screenshots" are tapped. Cells
            // not bound on screen come back null and are skipped.
            if (cell != null && cell.getItemViewType() == 2
                    && MediaListAdapter.getItems((MediaListAdapter) grid.getAdapter()).get(i).imageItem.image.getDataPath().contains("Screenshots")) {
                View check = cell.itemView.findViewById(R.id.tvSelect);
                // The check mark is used when visible; otherwise the thumbnail is tapped.
                if (check.getVisibility() == View.VISIBLE) click(check);
                else clickSwatch(cell.itemView.findViewById(R.id.ivPhotoListThumbnail)); // a tile whose picture the code loads
            }
        }
        // A single launch finishes the picker after the one choice.
        runUntil(album::isFinishing);
        // Hands the picker's result code and intent back to the editor, as a returned activity
        // result.
        shadowOf(editor).receiveResult(single, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        idle();
        MediaObject pip = editor.editDataManager.getCollages().get(0).getMediaObject();
        assertEquals(other.getAbsolutePath(), pip.getMediaPath());
        // The replaced media object must be both in the project's first collage and in the
        // engine's object list.
        assertTrue(editor.getEditorVideo().getObjectList().contains(pip));
    }
}
