/*
 * Checks that the manifest resolves a video/mp4 ACTION_SEND to ShareToEditActivity. A share
 * activity built with that intent must start the editor and finish itself, and the editor must
 * hold one scene whose file has the shared video's name. While that editor's draft is open, a PNG
 * shared the same way must open a second editor holding only the picture.
 */
package com.cylerix.edit.share;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Video;

import app.draft.save.DraftSaveManager;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video shared from another app (ACTION_SEND, as the manifest's filter takes it) opens in the editor, also while an editor is open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ShareToEditTest extends EditorTestBase {

    @Test
    public void aSharedVideoOpensInTheEditor() throws Exception {
        addMedia();
        startApp();
        // The storage permissions are granted on the application before either share activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // EXTRA_STREAM carries a file Uri of the test's video, and the video/mp4 type is what the
        // resolver matches.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // resolveActivity with flags 0 picks the activity from the manifest's intent filters.
        assertEquals(ShareToEditActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ShareToEditActivity share = Robolectric.buildActivity(ShareToEditActivity.class, send).setup().get();
        // The editor is started later on the main thread, so the test waits until a start is
        // recorded.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        EditActivity editor = follow(share, EditActivity.class);
        assertTrue(share.isFinishing());
        waitFor(() -> editor.sceneList.size() == 1);
        // Only the file names are compared, not the full paths.
        assertEquals(video.getName(), new File(editor.sceneList.get(0).firstMediaObject().getMediaPath()).getName());
        shot(editor, "EditActivity-shared");

        waitFor(() -> DraftSaveManager.getInstance().getDraft() != null); // shared again while that editor's draft is open
        ShareToEditActivity again = Robolectric.buildActivity(ShareToEditActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        EditActivity next = follow(again, EditActivity.class);
        waitFor(() -> next.sceneList.size() == 1);
        assertEquals(picture.getName(), new File(next.sceneList.get(0).firstMediaObject().getMediaPath()).getName());
    }
}
