/*
 * Runs the media helpers in VirtualUtils on files that ffmpeg makes at test time. It extracts a
 * video's sound to MP3, builds a Music from a WAV, and splits a GIF into frame files. Each result
 * is checked straight after the call returns, so the helpers must finish, and extractAudio must
 * report success, before returning.
 */
package com.cylerix.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.ffmpeg.MediaEditorTest;
import app.ffmpeg.MediaInfo;

import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.media.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VirtualUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractAudioWritesTheSoundTrack() throws Exception {
        File video = MediaEditorTest.makeVideo(tmp.getRoot());
        File mp3 = new File(tmp.getRoot(), "sound.mp3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the last callback; "none" remains if no callback fires before extractAudio
        // returns.
        String[] state = {"none"};
        VirtualUtils.extractAudio(activity, video.getPath(), mp3.getPath(), new CommonListener() {
            public void onStart() { state[0] = "started"; }
            public void onProgress(float progress) { }
            public void onSuccess() { state[0] = "success"; }
            public void onError(int code, String msg) { state[0] = "error"; }
        });
        assertEquals("success", state[0]);
        // The extracted track must last about as long as the 2 s sound track made by makeVideo,
        // within 150 ms.
        assertEquals(2000, MediaInfo.getDuration(mp3.getPath()) / 1000, 150);
    }

    @Test
    public void createMusicKeepsTheFractionOfASecond() throws Exception {
        File wav = new File(tmp.getRoot(), "tone.wav");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=duration=2.5", wav.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        Music music = VirtualUtils.createMusic(wav.getPath());
        assertEquals(2.5f, music.getIntrinsicDuration(), 0.05f);
        assertEquals(2.5f, music.getTrimEnd(), 0.05f);
    }

    @Test
    public void convertGifWritesEachFrame() throws Exception {
        File gif = new File(tmp.getRoot(), "anim.gif");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=48x32:rate=5", gif.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        File frames = new File(tmp.getRoot(), "frames");
        VirtualUtils.convertGif(frames.getPath(), gif.getPath());
        assertEquals(5, frames.list().length);
    }
}
