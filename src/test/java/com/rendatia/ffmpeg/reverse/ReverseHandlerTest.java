/*
 * Runs ReverseHandler on a clip made by MediaEditorTest.makeVideo in a temporary folder, once
 * reversing the audio and once keeping it. Each callback of the listener writes its own mark into
 * a shared one-element array and opens a latch, and the test expects "complete". The first test
 * checks the reversed clip's length and that the output folder holds only the result. The second
 * checks that no file is left beside the source.
 */
package com.rendatia.ffmpeg.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ffmpeg.MediaEditorTest;
import app.ffmpeg.MediaInfo;
import app.progress.TaskListener;

import com.rendatia.ffmpeg.enums.ReverseType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReverseHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reversedClipKeepsItsLengthAndTheTempFilesGo() throws Exception {
        File src = MediaEditorTest.makeVideo(tmp.getRoot());
        File out = new File(tmp.newFolder("out"), "reversed.mp4");
        // The listener is the only sign the work has ended, so the test waits on a latch of one
        // for up to 60 seconds.
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the outcome, because a captured
        // local must stay effectively final.
        String[] state = {"none"};
        new ReverseHandler(src.getPath(), out.getPath(), ReverseType.REVERSE_AUDIO, new TaskListener() {
            public void onStart() { state[0] = "failure"; done.countDown(); }
            public void onProgress(int total, int progress, float progressAll) { }
            public void onCancel() { state[0] = "cancel"; done.countDown(); }
            public void onComplete() { state[0] = "complete"; done.countDown(); }
        }).start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("complete", state[0]);
        // The reversed clip's duration, divided by 1000, must be 2000 within 200, so reversing
        // keeps the length.
        assertEquals(2000, MediaInfo.getDuration(out.getPath()) / 1000, 200);
        // Only reversed.mp4 is left in the output folder, so any working files made there have
        // been removed.
        assertEquals(1, out.getParentFile().list().length);
    }

    @Test
    public void keepingTheAudioLeavesNothingBesideTheSource() throws Exception {
        File src = MediaEditorTest.makeVideo(tmp.getRoot());
        File out = new File(tmp.newFolder("out"), "reversed.mp4");
        CountDownLatch done = new CountDownLatch(1);
        String[] state = {"none"};
        new ReverseHandler(src.getPath(), out.getPath(), ReverseType.KEEP_AUDIO, new TaskListener() {
            public void onStart() { state[0] = "failure"; done.countDown(); }
            public void onProgress(int total, int progress, float progressAll) { }
            public void onCancel() { state[0] = "cancel"; done.countDown(); }
            public void onComplete() { state[0] = "complete"; done.countDown(); }
        }).start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("complete", state[0]);
        // With KEEP_AUDIO, no "<source>.noaudio.mp4" may remain next to the source.
        assertFalse(new File(src.getPath() + ".noaudio.mp4").exists());
    }
}
