/*
 * Checks a video project end to end under Robolectric, using clips and pictures that the host's
 * ffmpeg writes into a per-test temporary folder. The tests build scenes, then ask the project for
 * durations, snapshots, filter lists, GIF and video exports, music and preview playback, and read
 * back what the listeners received. Work that completes on the main looper is driven by run, which
 * advances that looper's clock in 50 ms steps while real time passes for background threads. The
 * polling loops call run until a listener flag changes or 100 rounds pass.
 */
package com.cylerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.ffmpeg.MediaEditorTest;

import com.cylerix.core.listener.ExportListener;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.ExportConfig;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.FilterObject;
import com.cylerix.core.models.type.MediaType;
import com.rendatia.soundtouch.SoundTouchHandler;
import com.syvitia.video.framework.api.FAudioPlayer;
import com.syvitia.video.framework.api.layer.FMusicLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The native audio libraries (SoundTouch, ffmpeg resampler) are hosted by Robolectric: their
// loadLibrary is a no-op and their natives answer with default values.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rendatia")
public class VirtualVideoTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so files written there never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an 80x60 solid red PNG from ffmpeg's lavfi colour source; the 80 is the width the
     * snapshot test expects back for the picture scene.
     */
    public static File makePicture(File dir) throws Exception {
        File png = new File(dir, "pic.png");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=red:size=80x60", "-frames:v", "1", png.getPath()).inheritIO().start();
        // A non-zero ffmpeg exit fails the test here rather than leaving a missing picture for
        // later steps; ffmpeg must be on the host's path.
        assertEquals(0, p.waitFor());
        return png;
    }

    /**
     * Records the export's end code and message; end stays -1 until onExportEnd runs, which the
     * export test reads as not finished yet.
     */
    static class Result implements ExportListener {
        final CountDownLatch done = new CountDownLatch(1);
        int end = -1;
        String message;
        public void onExportStart() { }
        public void onExporting(int progress, int max) { }
        public void onExportEnd(int errCode, int rate, String msg) { end = errCode; message = msg; done.countDown(); }
    }

    @Test
    public void twoScenesPlayBackToBackAndSnapshotsFollowTheTimeline() throws Exception {
        File video = MediaEditorTest.makeVideo(tmp.getRoot());
        Scene first = new Scene();
        MediaObject clip = first.importMedia(video.getPath(), MediaType.MEDIA_VIDEO_TYPE);
        // Keeps 0.5 s to 1.5 s of the source, and the speed of 2 turns that second into 500 ms of
        // timeline, so 500 + 4000 gives 4500.
        clip.setTrim(0.5f, 1.5f);
        clip.setSpeed(2f);
        Scene second = new Scene();
        second.importMedia(makePicture(tmp.getRoot()).getPath(), MediaType.MEDIA_IMAGE_TYPE);
        VirtualVideo project = new VirtualVideo();
        project.addScene(first);
        project.addScene(second);
        project.buildSnapshot();

        // 1 s of the clip at double speed, then the picture's 4 s
        assertEquals(4500, project.getDuration());
        assertEquals(4500, project.getTotalDuration());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At 2000 ms the timeline is inside the picture scene, which spans 500 ms to 4500 ms, so
        // the snapshot must be the 80-pixel-wide picture.
        Bitmap picture = project.getSnapshot(activity, 2000, -1, -1);
        assertEquals(80, picture.getWidth());
        // the clip's first frame on the timeline is its frame at the trim start
        Bitmap frame = project.getSnapshot(activity, 0, -1, -1);
        assertNotNull(frame);
        // 96 is the width expected of the test video, unlike the picture's 80, so it shows the
        // snapshot at 0 came from the clip.
        assertEquals(96, frame.getWidth());
    }

    @Test
    public void aRemovedFilterStaysRemovedWhenTheObjectsUpdate() throws Exception {
        VirtualVideo project = new VirtualVideo();
        FilterObject filter = new FilterObject(makePicture(tmp.getRoot()).getPath());
        project.addFilter(filter);
        project.removeFilter(filter);
        // Rebuilds the object list after the removal; the assertion checks that the rebuild does
        // not bring the removed filter back.
        project.updateAllObjects(false);
        assertFalse(project.getObjectList().contains(filter));
    }

    @Test
    public void gifExportWritesTheGifOrReportsFailure() throws Exception {
        File video = MediaEditorTest.makeVideo(tmp.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File gif = new File(tmp.getRoot(), "out.gif");
        Result ok = new Result();
        new VirtualVideo().exportGif(activity, video.getPath(), gif.getPath(), ok, 0.5f, false);
        // ok.end is read right after exportGif returns, so the export must report its end before
        // returning; 0 means success.
        assertEquals(0, ok.end);
        // A GIF file begins with the bytes "GIF8", so the first four bytes show a GIF was written.
        assertEquals("GIF8", new String(Arrays.copyOf(Files.readAllBytes(gif.toPath()), 4)));

        Result failed = new Result();
        // The folder /proc/none does not exist and cannot be created, so the write fails and end
        // must be 1, while the source video must be left in place.
        new VirtualVideo().exportGif(activity, video.getPath(), "/proc/none/out.gif", failed, 0.5f, false);
        assertEquals(1, failed.end);
        assertTrue(video.exists());
    }

    @Test
    public void exportToAnUnwritablePathEndsInTheFailureCallback() throws Exception {
        Scene scene = new Scene();
        scene.importMedia(MediaEditorTest.makeVideo(tmp.getRoot()).getPath(), MediaType.MEDIA_VIDEO_TYPE);
        VirtualVideo project = new VirtualVideo();
        project.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host has an AVC encoder up to 1920x1080
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        // Registers an AVC encoder that takes surface input in Robolectric's codec list, so the
        // failure the test checks comes from the output path, which the message must name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ExportConfig config = new ExportConfig();
        // 96x64 lies within the 1920x1080 that the registered encoder accepts.
        config.setVideoSize(96, 64);
        Result failed = new Result();
        project.export(activity, "/proc/none/out.mp4", config, failed);
        // Polls up to 100 rounds of run(50), each advancing the main looper 50 ms and sleeping 20
        // ms, until the export callback has run.
        for (int i = 0; i < 100 && failed.end == -1; i++) {
            run(50);
        }
        // Any code other than 0 (success) or -1 (never called) counts as the failure.
        assertTrue(failed.end != 0 && failed.end != -1);
        assertTrue(failed.message, failed.message.contains("/proc/none/out.mp4"));
    }

    @Test
    public void musicPlaysOnStartAndStopsOnStop() throws Exception {
        File song = new File(tmp.getRoot(), "song.wav");
        // Writes 3 s of sine tone as WAV, matching the 0 to 3000 ms range the layer is given.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=3",
                song.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        FMusicLayer layer = new FMusicLayer(song.getPath());
        layer.setTimelineRange(0, 3000);
        FAudioPlayer player = new FAudioPlayer(RuntimeEnvironment.getApplication(), true);
        player.setMusicList(new ArrayList<>(Arrays.asList(layer)));
        player.build();
        player.start();
        // Start may take effect only after looper work runs, so isPlaying is polled; stop is
        // checked at once, so it must take effect before it returns.
        for (int i = 0; i < 100 && !player.isPlaying(); i++) {
            run(50);
        }
        assertTrue(player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aVoiceKeepsOnlyTheSamplesThatSoundTouchGives() {
        // the hosted native gives no samples back, as SoundTouch does while it fills its latency
        assertEquals(0, new SoundTouchHandler(1.27f).processAudio(new byte[4096]).length);
    }

    /**
     * Takes ms/50 steps, rounded up: run(500) is 10 steps, 500 ms of looper time and about 200 ms
     * of real sleep, which lets background threads post their next messages.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void previewPlaysSeeksAndReportsProgress() throws Exception {
        Scene scene = new Scene();
        scene.importMedia(MediaEditorTest.makeVideo(tmp.getRoot()).getPath(), MediaType.MEDIA_VIDEO_TYPE);
        VirtualVideo project = new VirtualVideo();
        project.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        List<Integer> progress = new ArrayList<>();
        // A one-element array, because a local captured by the anonymous listener must be
        // effectively final.
        boolean[] completed = {false};
        view.setOnPlaybackListener(new PlayerListener.Listener() {
            public void onPlayStateChanged(int position, boolean old) { progress.add(position); }
            public void onCompletion() { completed[0] = true; }
            public void onPrepared() { }
        });
        // The 500 ms of looper time lets the view prepare before its duration is read; 2000 is the
        // test video's length in ms.
        project.build(view);
        run(500);
        assertEquals(2000, view.getDuration());
        view.seekToPosition(1200);
        run(200);
        // The position must read back exactly the 1200 ms asked for, not a nearby frame time.
        assertEquals(1200, view.getCurrentPosition());
        view.play();
        for (int i = 0; i < 100 && !completed[0]; i++) {
            run(50);
        }
        assertTrue(completed[0]);
        // Playback ran from 1200 ms toward the 2000 ms end, so the last reported position must be
        // past 1500.
        assertTrue(progress.get(progress.size() - 1) > 1500);
    }
}
