/*
 * Runs MediaEditor and VideoClipper on real files made by an ffmpeg binary on the host path. Each
 * test builds a 2 s source clip and calls an operation with a Result that records which callback
 * fired. It then checks that state and the output's length, read through MediaInfo.getDuration.
 * The state is checked right after each call, so these tests rely on the callback having fired
 * before the call returns.
 */
package app.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 2 s clip, 96x64 pixels, with a tone, made by ffmpeg's lavfi sources. */
    public static File makeVideo(File dir) throws Exception {
        File out = new File(dir, "src.mp4");
        // testsrc and sine give two seconds of picture at 10 fps and of sound. -shortest ends the
        // file with the shorter stream, and -y overwrites an earlier src.mp4 in the folder.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=96x64:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
                "-pix_fmt", "yuv420p", "-shortest", out.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    static class Result implements MediaEditor.TaskCallback {
        /**
         * Starts at none, so a call that fires neither callback fails the checks for success or
         * failure.
         */
        String state = "none";
        public void onFailure() { state = "failure"; }
        public void onSuccess() { state = "success"; }
        public void onProgress(float progress) { }
    }

    @Test
    public void gifExportWritesAGifFromTheVideo() throws Exception {
        File gif = new File(tmp.getRoot(), "out.gif");
        Result r = new Result();
        MediaEditor.Companion.toGif(makeVideo(tmp.getRoot()).getPath(), gif.getPath(), r);
        assertEquals("success", r.state);
        // A GIF file starts with the ASCII bytes GIF8, so the output is checked for that header.
        assertEquals("GIF8", new String(Arrays.copyOf(Files.readAllBytes(gif.toPath()), 4)));
    }

    @Test
    public void extractAudioKeepsTheClippedRange() throws Exception {
        File mp3 = new File(tmp.getRoot(), "out.mp3");
        Result r = new Result();
        // a start and a length, as VirtualUtils.clipAudio hands them: 1 s from 0.5 s of the 2 s clip
        MediaEditor.Companion.extractAudio(makeVideo(tmp.getRoot()).getPath(), mp3.getPath(), 500, 1000, r);
        assertEquals("success", r.state);
        // getDuration's value is divided by 1000 to compare it with the milliseconds passed in.
        // The 1 s excerpt must come out as 1000 ± 100.
        assertEquals(1000, MediaInfo.getDuration(mp3.getPath()) / 1000, 100);
    }

    @Test
    public void transcodeKeepsTheDurationAndFailsOnAnUnwritablePath() throws Exception {
        File src = makeVideo(tmp.getRoot());
        File dest = new File(tmp.getRoot(), "small.mp4");
        Result r = new Result();
        MediaEditor.Companion.transcodeVideo(src.getPath(), dest.getPath(), r);
        assertEquals("success", r.state);
        assertEquals(2000, MediaInfo.getDuration(dest.getPath()) / 1000, 150);

        Result bad = new Result();
        // No directory can be created under this /proc path, so the same call must report failure.
        MediaEditor.Companion.transcodeVideo(src.getPath(), "/proc/none/out.mp4", bad);
        assertEquals("failure", bad.state);
    }

    @Test
    public void clipAndMergeJoinsTheSegmentsInOrder() throws Exception {
        File src = makeVideo(tmp.getRoot());
        VideoClipper.Companion.ClipSegment a = new VideoClipper.Companion.ClipSegment();
        a.setPath(src.getPath());
        // a lasts 500 ms from its default start and b lasts 1000 ms from 1 s. The merged file
        // should therefore last 500 + 1000 = 1500 ms, within 150.
        a.setDuration(500);
        VideoClipper.Companion.ClipSegment b = new VideoClipper.Companion.ClipSegment();
        b.setPath(src.getPath());
        b.setStart(1000);
        b.setDuration(1000);
        File dest = new File(tmp.getRoot(), "merged.mp3");
        Result r = new Result();
        VideoClipper.Companion.clipAndMerge(Arrays.asList(a, b), dest.getPath(), r);
        assertEquals("success", r.state);
        assertTrue(dest.length() > 0);
        assertEquals(1500, MediaInfo.getDuration(dest.getPath()) / 1000, 150);
    }

    @Test
    public void clipAndMergeJoinsSegmentsOfAFileWhoseNameHasASpace() throws Exception {
        File src = makeVideo(tmp.getRoot());
        // A name with a space checks that each path still reaches ffmpeg as a single argument.
        File named = new File(tmp.getRoot(), "My video.mp4");
        assertTrue(src.renameTo(named));
        VideoClipper.Companion.ClipSegment a = new VideoClipper.Companion.ClipSegment();
        a.setPath(named.getPath());
        a.setDuration(500);
        VideoClipper.Companion.ClipSegment b = new VideoClipper.Companion.ClipSegment();
        b.setPath(named.getPath());
        b.setStart(1000);
        b.setDuration(1000);
        File dest = new File(tmp.getRoot(), "merged.mp3");
        Result r = new Result();
        VideoClipper.Companion.clipAndMerge(Arrays.asList(a, b), dest.getPath(), r);
        assertEquals("success", r.state);
        assertEquals(1500, MediaInfo.getDuration(dest.getPath()) / 1000, 150);
    }
}
