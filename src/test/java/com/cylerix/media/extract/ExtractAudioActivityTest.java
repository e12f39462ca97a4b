/*
 * Robolectric tests for audio extraction, started from the home screen and from the editor, with
 * the device extractor replaced by MediaExtractorShadow. Each home test builds a real video with
 * ffmpeg, registers it in the media store and opens the home screen. It then uses startExtraction
 * to choose the video, optionally trim it, and press extract, and uses extract to follow into the
 * result screen. Saving is checked through the music module's extract list. The ad test adds two
 * entries to the stub server's catalog for its duration and removes them afterwards, so the other
 * tests run without that ad configuration.
 */
package com.cylerix.media.extract;

import android.content.Intent;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.syvitia.android.ad.view.AdSelfInterstitial;
import com.syvitia.android.ad.view.show.AdActivity;
import com.cylerix.android.videoeditor.R;
import com.cylerix.core.MediaExtractorShadow;
import com.cylerix.core.dao.model.ExtractMusicInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.TrimMediaActivity;
import com.cylerix.media.VideoSelectFragment;
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.codes.ServiceCodes;
import app.ffmpeg.MediaInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extract audio from the home screen and from the editor: a video chosen (from the home, trimmed to 0.5-2.5 s on the trim
 * screen of its cell's trim button), its sound for that range written to a file and listed; the free extraction used up,
 * the next one asks for VIP; with an interstitial unit on the ad server, the extraction shows its ad. The device's
 * extractor reads the videos' sound from the files (MediaExtractorShadow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = MediaExtractorShadow.class)
public class ExtractAudioActivityTest extends EditorTestBase {

    @Test
    public void extractsFromTheHomeScreen() throws Exception {
        FragmentActivity main = homeWithVideo();
        ExtractAudioActivity audio = extract(startExtraction(main, true));
        // The trimmed range is 0.5 s to 2.5 s, so the total reads 2 s, shown as 00:02.
        assertEquals("00:02", ((TextView) audio.findViewById(R.id.tvTotalTime)).getText().toString());
        // The VIP prompt stays hidden while the free extraction is still available.
        assertEquals(View.GONE, audio.findViewById(R.id.tvGoExtractVip).getVisibility());
        save(audio);
        waitFor(audio::isFinishing);
        List<ExtractMusicInfo> saved = CoreService.getInstance().getMusicModule().getExtractMusicList();
        assertEquals(1, saved.size());
        // The saved file's duration divided by 1000 must be within 100 of 2000, the 2 s range,
        // rather than the full 3.5 s.
        assertEquals(2000, MediaInfo.getDuration(saved.get(0).getMusicPath()) / 1000, 100); // the range's sound, not the 3.5 s video's

        // the free extraction is used up: the next one asks the unpaid account for VIP and saves nothing
        audio = extract(startExtraction(main, false));
        // The second, untrimmed extraction shows the VIP prompt instead.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.tvGoExtractVip).getVisibility());
        save(audio);
        // Saving now starts a screen whose class lies in a package segment named pay.
        assertTrue(shadowOf(audio).getNextStartedActivity().getComponent().getClassName().contains(".pay."));
        // The list still holds only the first extraction.
        assertEquals(1, CoreService.getInstance().getMusicModule().getExtractMusicList().size());
    }

    @Test
    public void anExtractionShowsTheServersInterstitial() throws Exception {
        // Ad configuration with one unit of type 2, whose id is the primary service code; it is
        // kept as given.
        server.catalog.add("adv.v2.nextreqlist", JsonParser.parseString("{\"domain\": \"{base}\", \"report_showad_rule\": [1000], \"adList\": [{\"unitId\": \""
                + ServiceCodes.getPrimaryCode() + "\", \"type\": 2, \"priority\": 1, \"name\": \"interstitial\"}]}"));
        // One poster whose single image is served from the stub server's files folder.
        server.catalog.add("adv.v2.list", JsonParser.parseString("[{\"poster_id\": \"1\", \"type\": 2, \"name\": \"Spring\","
                + " \"media_list\": [{\"type\": 1, \"url\": \"files/banner_spring.png\"}]}]"));
        // The finally block removes both entries even when an assertion fails.
        try {
            FragmentActivity select = startExtraction(homeWithVideo(), false);
            // With the ad configured, pressing extract starts the ad screen first, so the test
            // waits for that start.
            runUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
            AdActivity ad = follow(select, AdActivity.class);
            View interstitial = ((ViewGroup) ad.findViewById(R.id.ad_container)).getChildAt(0);
            assertTrue(interstitial instanceof AdSelfInterstitial);
            ImageView image = interstitial.findViewById(R.id.ad_image);
            waitFor(() -> image.getDrawable() != null);
            shot(ad);
            // The countdown view is tapped while it shows; once it is hidden, the close icon is
            // tapped instead.
            View countdown = interstitial.findViewById(R.id.tv_countdown); // the close once the countdown has ended
            click(countdown.isShown() ? countdown : interstitial.findViewById(R.id.iv_close));
            assertTrue(ad.isFinishing());
            // Only after the ad closes does the picker start the extraction screen.
            runUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
            ExtractAudioActivity audio = follow(select, ExtractAudioActivity.class);
            save(audio);
            waitFor(audio::isFinishing);
            List<ExtractMusicInfo> saved = CoreService.getInstance().getMusicModule().getExtractMusicList();
            assertEquals(1, saved.size());
            // A non-empty file confirms that sound was actually written.
            assertTrue(new File(saved.get(0).getMusicPath()).length() > 0);
        } finally { // other tests see no ad
            server.catalog.remove("adv.v2.nextreqlist");
            server.catalog.remove("adv.v2.list");
        }
    }

    @Test
    public void extractsFromTheEditor() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_audio);
        click(editor, R.id.btn_extract_music);
        // Kept so the picker's result can be delivered to the editor against this request.
        android.content.Intent started = shadowOf(editor).peekNextStartedActivity();
        SelectExtractMusicMediaActivity select = follow(editor, SelectExtractMusicMediaActivity.class);
        choose(grid(page(select)), 1);
        click(select.findViewById(R.id.tvGoExtract));
        runUntil(select::isFinishing);
        // The count is taken before the result is delivered, so the assertion measures only the
        // track this result adds.
        int before = editor.editDataManager.getTrimmedMusic().size();
        shadowOf(editor).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertEquals(before + 1, editor.editDataManager.getTrimmedMusic().size());
        assertEquals(1, CoreService.getInstance().getMusicModule().getExtractMusicList().size());
    }

    /**
     * Returns the first VideoSelectFragment among the activity's fragments and fails the test if
     * there is none.
     */
    static VideoSelectFragment page(FragmentActivity select) {
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoSelectFragment) return (VideoSelectFragment) f;
        }
        throw new AssertionError("no video page");
    }

    /** The home screen with a 3.5 s video with sound in the device's camera folder. */
    FragmentActivity homeWithVideo() throws Exception {
        // The camera folder inside the app's external files directory, created where missing.
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File video = new File(dcim, "reed.mp4");
        // Needs ffmpeg on the PATH: a 3.5 s, 96x64, 10 fps test pattern with a sine tone;
        // -shortest ends at the shorter input and -y overwrites.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=3.5:size=96x64:rate=10",
                "-f", "lavfi", "-i", "sine=duration=3.5", "-pix_fmt", "yuv420p", "-shortest", video.getPath()).inheritIO().start();
        // Blocks until ffmpeg exits and requires exit status 0.
        assertEquals(0, p.waitFor());
        // Registered with a 3500 ms duration so that the picker's video grid lists it.
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 3500);
        return startToMain();
    }

    /** The screen with the sound that the started extraction wrote. */
    ExtractAudioActivity extract(FragmentActivity select) throws Exception {
        // The extraction screen is started asynchronously, so the test polls until a start is
        // recorded.
        runUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        ExtractAudioActivity audio = follow(select, ExtractAudioActivity.class);
        shot(audio);
        return audio;
    }

    /** The result screen's save. */
    static void save(ExtractAudioActivity audio) {
        click(audio.findViewById(R.id.tvGoExtract));
        // Drains the main looper so the work the save posted runs before the caller checks the
        // results.
        idle();
    }

    /** The home screen's extract item, the video chosen (trimmed to 0.5-2.5 s where asked) and its extraction started. */
    FragmentActivity startExtraction(FragmentActivity main, boolean trimmed) throws Exception {
        clickHomeMenu(main, "7");
        SelectExtractMusicMediaActivityFromMain select = follow(main, SelectExtractMusicMediaActivityFromMain.class);
        RecyclerView grid = grid(page(select));
        // Chooses one cell, the home's only video.
        choose(grid, 1);
        // Only the trimmed run taps the cell's trim control, which opens the trim screen for a 0.5
        // s to 2.5 s range.
        if (trimmed) {
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(i);
                if (cell != null && cell.itemView.findViewById(R.id.flClipClick) != null) {
                    click(cell.itemView.findViewById(R.id.flClipClick));
                }
            }
            // Kept so the trim result can be returned to this request.
            Intent started = shadowOf(select).peekNextStartedActivity();
            TrimMediaActivity trim = follow(select, TrimMediaActivity.class);
            ((TrimRangeSeekbarPlus) trim.findViewById(R.id.m_extRangeSeekBar)).setSeekBarRangeValues(500, 2500);
            shot(trim);
            click(trim.findViewById(R.id.ivSure));
            // Hands the trim screen's result back to the picker, which then holds the trimmed
            // range for extraction.
            shadowOf(select).receiveResult(started, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
            idle();
        }
        shot(select);
        // The extract button is enabled once a video is chosen.
        assertTrue(select.findViewById(R.id.tvGoExtract).isEnabled());
        click(select.findViewById(R.id.tvGoExtract));
        return select;
    }
}
