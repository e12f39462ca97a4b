/*
 * Reverses a 2 s test clip with ReverseHandler, keeping its audio, and checks that the listener
 * ends in success and that the written file keeps the source's length. A second call, on a file
 * that does not exist, must report an error. Result turns the callbacks into a state string and
 * releases its latch on success or error.
 */
package com.cylerix.core.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ffmpeg.MediaEditorTest;
import app.ffmpeg.MediaInfo;

import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.type.VReverseType;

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

    static class Result implements CommonListener {
        final CountDownLatch done = new CountDownLatch(1);
        String state = "none";
        public void onStart() { state = "started"; }
        public void onProgress(float progress) { }
        public void onSuccess() { state = "success"; done.countDown(); }
        public void onError(int code, String msg) { state = "error"; done.countDown(); }
    }

    @Test
    public void reversedClipIsWrittenOrAMissingSourceFails() throws Exception {
        File src = MediaEditorTest.makeVideo(tmp.getRoot());
        File out = new File(tmp.newFolder("out"), "reversed.mp4");
        Result r = new Result();
        ReverseHandler.Companion.getInstance().startReverse(src.getPath(), out.getPath(), VReverseType.KEEP_AUDIO, r);
        // Waits at most 60 s for the latch, since the reverse finishes after startReverse returns;
        // the state is read only once it opens.
        assertTrue(r.done.await(60, TimeUnit.SECONDS));
        assertEquals("success", r.state);
        // The duration divided by 1000 must be 2000 within 200, that is 1800 to 2200.
        assertEquals(2000, MediaInfo.getDuration(out.getPath()) / 1000, 200);

        Result missing = new Result();
        ReverseHandler.Companion.getInstance().startReverse(new File(tmp.getRoot(), "none.mp4").getPath(), out.getPath(), VReverseType.KEEP_AUDIO, missing);
        // Read without awaiting the latch, so the error for a missing source must be reported
        // before startReverse returns.
        assertEquals("error", missing.state);
    }
}
