package com.cylerix.media;

import android.content.Intent;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.edit.EditActivity;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import app.ffmpeg.MediaEditorTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
/** The picker from the home screen's create button: the device's video and picture listed, the empty import refused, an album chosen and the My materials tab opened, two chosen, the video trimmed, open the editor; three chosen and the second removed from the strip; an empty gallery said to be empty. */
public class SelectMediaActivityTest extends MediaStartTest {

    @Test
    public void twoChosenOpenTheEditor() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File video = MediaEditorTest.makeVideo(dcim);
        File picture = VirtualVideoTest.makePicture(dcim);
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 2000);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, picture, "image/png", 0);
        SelectMediaActivity picker = openPicker(startToMain());

        // nothing chosen: the import is refused
        click(picker.findViewById(R.id.importBtn));
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        RecyclerView grid = picker.getVideoPhotoSelectFragment().recyclerView;
        runUntil(() -> cells(grid) == 2 && grid.findViewHolderForAdapterPosition(2) != null);
        shot(picker, "SelectMediaActivity-all");
        assertFalse(picker.getSupportFragmentManager().findFragmentById(R.id.frMaterial).isVisible()); // the album, no other tab's page over it

        // the album list over the grid: the camera's album chosen, its two media listed under its name
        RecyclerView albums = picker.findViewById(R.id.viewBucketList);
        runUntil(() -> albums.getAdapter().getItemCount() > 0);
        click(picker.findViewById(R.id.siPhoto));
        frames(albums, 300);
        shot(picker, "SelectMediaActivity-albums");
        click(album(albums, "Camera"));
        assertEquals(View.GONE, picker.findViewById(R.id.rlBucketList).getVisibility());
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.tvAlbum)).getText().toString());
        runUntil(() -> cells(grid) == 2 && grid.findViewHolderForAdapterPosition(2) != null);

        // the My materials tab covers the album, which comes back under its own tab
        click(picker.findViewById(R.id.siMyMaterial));
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.frMyMaterial).isVisible());
        shot(picker, "SelectMediaActivity-mymaterial");
        click(picker.findViewById(R.id.siPhoto));
        assertFalse(picker.getSupportFragmentManager().findFragmentById(R.id.frMyMaterial).isVisible());
        choose(grid, 2);
        assertEquals(2, picker.checkedAdapter.getMediaListCopy().size());
        shot(picker, "SelectMediaActivity-two");

        // the chosen video trimmed to 0.5-1.5 s before the import
        RecyclerView strip = picker.findViewById(R.id.rvCheckedMedia);
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            if (picker.checkedAdapter.getItem(i).getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                clickSwatch(strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cover)); // a tile whose picture the code loads
            }
        }
        TrimMediaActivity trim = follow(picker, TrimMediaActivity.class);
        shot(trim);
        ((TrimRangeSeekbarPlus) trim.findViewById(R.id.m_extRangeSeekBar)).setSeekBarRangeValues(500, 1500);
        click(trim.findViewById(R.id.ivSure));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        idle();

        click(picker.findViewById(R.id.importBtn));
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<Scene> scenes = editor.getParcelableArrayListExtra("intent_extra_scene");
        assertEquals(2, scenes.size());
        ArrayList<String> paths = new ArrayList<>();
        for (Scene scene : scenes) paths.add(new File(scene.firstMediaObject().getMediaPath()).getName());
        assertTrue(paths.contains(video.getName()) && paths.contains(picture.getName()));
        for (Scene scene : scenes) {
            if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                assertEquals(0.5f, scene.firstMediaObject().getTrimStart(), 0.01f);
                assertEquals(1.5f, scene.firstMediaObject().getTrimEnd(), 0.01f);
            }
        }
    }

    @Test
    public void aRemovalFromTheStripRenumbersTheGrid() throws Exception {
        for (String folder : new String[]{"Camera", "Yard", "Album"}) {
            File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + folder);
            dir.mkdirs();
            addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dir), "image/png", 0);
        }
        SelectMediaActivity picker = openPicker(startToMain());
        RecyclerView grid = picker.getVideoPhotoSelectFragment().recyclerView;
        runUntil(() -> cells(grid) == 3 && grid.findViewHolderForAdapterPosition(3) != null);
        choose(grid, 3);
        assertEquals("1 2 3", badges(grid));

        // the second chosen removed from the strip: its cell is free again and the third becomes the second
        RecyclerView strip = picker.findViewById(R.id.rvCheckedMedia);
        click(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.part_delete));
        runUntil(() -> "1  2".equals(badges(grid)));
        assertEquals(2, picker.checkedAdapter.getMediaListCopy().size());
        shot(picker, "SelectMediaActivity-removed");
    }

    @Test
    public void anEmptyGallerySaysSo() throws Exception {
        SelectMediaActivity picker = openPicker(startToMain());
        runUntil(() -> picker.getVideoPhotoSelectFragment().emptyView.getVisibility() == View.VISIBLE);
    }

    /** The grid's choice marks in the grid's order, as they read. */
    static String badges(RecyclerView grid) {
        ArrayList<String> badges = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.tvSelect) != null) {
                badges.add(((TextView) holder.itemView.findViewById(R.id.tvSelect)).getText().toString());
            }
        }
        return String.join(" ", badges);
    }

    /** The media cells that the grid lists. */
    static int cells(RecyclerView grid) {
        int cells = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) if (grid.getAdapter().getItemViewType(i) == 2) cells++;
        return cells;
    }

    /** The album list's row of that name. */
    static View album(RecyclerView albums, String name) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView label = albums.getChildAt(i).findViewById(R.id.tvBucketName);
            if (label != null && name.contentEquals(label.getText())) return albums.getChildAt(i);
        }
        throw new AssertionError("no album " + name);
    }
}
