/*
 * Two tests on home's style item that share the same set-up. A picture is put into the media
 * store, the first photo tool (menu id 10) opens the picker, and the picked picture's result is
 * handed back to home by hand. MacaronActivity then lists the server's styles. The first test
 * checks that tapping a style on an account without VIP leaves the picture as it was, and that
 * export adds one work. The second plants a file named as style 12's render of the picture and
 * checks that choosing the style at row 1 does not take it.
 */
package com.cylerix.videoeditor.ui.main.macaron;

import android.content.Intent;
import android.provider.MediaStore.Images;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.play.WorkMacaronActivity;
import com.cylerix.videoeditor.ui.main.adapter.WorksItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.media.PathUtils;
import com.bytedance.sdk.open.tiktok.utils.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's style item: a picture from the album, the server's styles listed; a style stays locked for the unpaid account with no ad, and the export keeps the picture as a work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MacaronActivityTest extends MediaStartTest {

    @Test
    public void styleStaysLockedAndTheExportKeepsTheWork() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        // The picture is made in the app's external DCIM/Camera folder and entered into the image
        // store, so the picker's grid has one entry.
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dcim), "image/png", 0);
        FragmentActivity main = startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView tools = main.findViewById(R.id.rv_phototool_list); // home's picture tools: the style item that the server turns on
        runUntil(() -> tools.getAdapter() != null && tools.findViewHolderForAdapterPosition(0) != null);
        assertEquals("10", ((WorksItemAdapter) tools.getAdapter()).getData().get(0).getMenuId());
        click(tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlClick));
        // Peeked, so follow below can still take it; the same intent keys the result passed back
        // to home.
        Intent pick = shadowOf(main).peekNextStartedActivity();
        SelectMediaActivity picker = follow(main, SelectMediaActivity.class);
        choose(grid(picker.getPhotoSelectFragment()), 1);
        runUntil(() -> picker.isFinishing());
        // Home gets the picker's own result code and data, as the system would deliver them.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        MacaronActivity macaron = follow(main, MacaronActivity.class);
        RecyclerView styles = macaron.findViewById(R.id.rvData);
        runUntil(() -> styles.getAdapter().getItemCount() >= 2 && styles.findViewHolderForAdapterPosition(1) != null);
        // A laid-out row at position 1 with real height, so the click lands on a drawn item.
        assertTrue(styles.findViewHolderForAdapterPosition(1).itemView.getHeight() > 0);
        click(styles.findViewHolderForAdapterPosition(1).itemView);
        shot(macaron);
        assertFalse(CoreService.getInstance().getAccountModule().isVip());
        Thread.sleep(1500); // a reward would start the upload a second after the ad
        idle();
        // A start time of 0 and a local path equal to the picked file's path show that the screen
        // is still on the original picture.
        assertEquals(0, macaron.getStartTime());
        assertEquals(macaron.getFilePath(), macaron.getLocalPath());

        // Works are counted before export, so exactly one new work is expected.
        int works = CoreService.getInstance().getWorksModule().countWorks();
        click(macaron.findViewById(R.id.btn_export));
        follow(macaron, WorkMacaronActivity.class);
        assertEquals(works + 1, CoreService.getInstance().getWorksModule().countWorks());
    }

    @Test
    public void styleOneDoesNotShowStyleTwelvesRender() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dcim), "image/png", 0);
        FragmentActivity main = startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView tools = main.findViewById(R.id.rv_phototool_list);
        runUntil(() -> tools.getAdapter() != null && tools.findViewHolderForAdapterPosition(0) != null);
        click(tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlClick));
        Intent pick = shadowOf(main).peekNextStartedActivity();
        SelectMediaActivity picker = follow(main, SelectMediaActivity.class);
        choose(grid(picker.getPhotoSelectFragment()), 1);
        runUntil(() -> picker.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        MacaronActivity macaron = follow(main, MacaronActivity.class);
        RecyclerView styles = macaron.findViewById(R.id.rvData);
        runUntil(() -> styles.getAdapter().getItemCount() >= 2 && styles.findViewHolderForAdapterPosition(1) != null);
        // style 12's render of this picture, kept from earlier in the session; the server's style is number 1
        String path = macaron.getFilePath();
        // The name is the hex MD5 of the path, then "12", then the path's extension: for /d/a.png
        // it is the MD5 of /d/a.png followed by 12.png, in the temp dir.
        File twelve = new File(PathUtils.getTempDir(), Md5Utils.hexDigest(path) + "12" + path.substring(path.lastIndexOf('.')));
        twelve.getParentFile().mkdirs();
        // Files.copy fails if the target already exists, so this needs a temp dir that holds no
        // such file for this picture.
        java.nio.file.Files.copy(new File(path).toPath(), twelve.toPath());
        click(styles.findViewHolderForAdapterPosition(1).itemView);
        idle();
        // The local path stays the picked picture, not the planted style-12 file.
        assertEquals(path, macaron.getLocalPath());
    }
}
