/*
 * Saves an exported work and opens it from my works. The test shares the work through the share
 * panel's first icon and looks for the intent sent to the TikTok package. It then builds an answer
 * aimed at the caller component named in that intent. It starts TikTokEntryActivity with the
 * answer and expects the activity to finish after handling it.
 */
package com.cylerix.tiktokapi;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.cylerix.android.videoeditor.R;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ffmpeg.MediaEditorTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A work from my works shared to TikTok, and TikTok's answer coming back to the app's entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TikTokShareTest extends AppStartTest {

    @Test
    public void aSharedWorksAnswerIsHandled() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        // Storage read and write permissions are granted before the works list loads the saved
        // video.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo tiktok = new PackageInfo();
        // Installing a package under the first name in PACKAGES makes TikTok appear installed to
        // the package manager.
        tiktok.packageName = TikTokOpenApi.PACKAGES[0];
        shadowOf(main.getPackageManager()).installPackage(tiktok);
        ExportWorksInfo work = new ExportWorksInfo();
        // A real video file is made in the app's files dir, and the work is stamped with the
        // current time before it is saved.
        work.setVideoPath(MediaEditorTest.makeVideo(main.getFilesDir()).getPath());
        work.setUpdateTime(System.currentTimeMillis());
        work.setCreateType(1);
        CoreService.getInstance().getWorksModule().saveWork(work);

        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        ((ViewPager) works.findViewById(R.id.viewVideoPage)).setCurrentItem(1);
        idle();
        RecyclerView list = null;
        // The last WorksListFFragment found supplies the list. If none is found, list stays null
        // and the wait below fails.
        for (androidx.fragment.app.Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cylerix.videoeditor.ui.main.works.WorksListFFragment) list = f.requireView().findViewById(R.id.recyclerList);
        }
        RecyclerView rows = list;
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        Walk.row(rows, 0).performLongClick();
        idle();
        Walk.choose(2);
        idle();
        shot(works, "MyWorks-share");
        click(Walk.row(works.findViewById(R.id.msv_my_work_share_view).findViewById(R.id.shareRecyclerView), 0).findViewById(R.id.icon));
        Intent sent = shadowOf(works).getNextStartedActivity();
        while (sent != null && !TikTokOpenApi.PACKAGES[0].equals(sent.getPackage())) sent = shadowOf(works).getNextStartedActivity();
        assertNotNull("nothing was shared to TikTok", sent);

        // The answer is addressed to the component named in the sent intent's EXTRA_CALLER.
        // unflattenFromString parses that package/class string. The answer carries type 4 and
        // error code 0.
        Intent answer = new Intent().setComponent(ComponentName.unflattenFromString(sent.getStringExtra(TikTokOpenApi.EXTRA_CALLER)))
                .putExtra(TikTokOpenApi.EXTRA_TYPE, 4).putExtra(TikTokOpenApi.EXTRA_ERROR_CODE, 0);
        // setup drives the entry activity through create, start and resume with the answer as its
        // intent. The activity is expected to be finishing at the end.
        TikTokEntryActivity entry = Robolectric.buildActivity(TikTokEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }
}
