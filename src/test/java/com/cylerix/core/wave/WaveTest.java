/*
 * Feeds a known sound through VirtualAudio.getWavePointInfo and checks that the wave points follow
 * its loudness. Robolectric has no real media decoding, so the test registers the file's raw PCM
 * as one track with ShadowMediaExtractor and a pass-through decoder with ShadowMediaCodec. The
 * wave builder therefore reads real samples. The result arrives on a callback, so a latch waits
 * for up to 30 s.
 */
package com.cylerix.core.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.cylerix.core.VirtualAudio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WaveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts -y (overwrite) and error-only logging in front of every ffmpeg call, and fails the test
     * on a nonzero exit code.
     */
    private void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg"; cmd[1] = "-y"; cmd[2] = "-loglevel"; cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void wavePointsFollowTheLoudness() throws Exception {
        // 1 s of tone, then 1 s of silence
        File wav = new File(tmp.getRoot(), "sound.wav");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono:d=1",
                "-filter_complex", "[0][1]concat=n=2:v=0:a=1", "-ar", "8000", "-ac", "1", wav.getPath());
        File pcm = new File(tmp.getRoot(), "sound.pcm");
        // Signed 16-bit little-endian mono at 8000 Hz, the same rate and channel count as the
        // registered "audio/raw" format.
        ffmpeg("-i", wav.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000", pcm.getPath());
        // The host's extractor gives the file's PCM as one raw audio track; its decoder passes it on.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        // 2,000,000 µs is the 2 s of tone plus silence.
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()), format, Files.readAllBytes(pcm.toPath()));
        // 4096-byte input and output buffers; the codec copies each input buffer to the output
        // unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        CountDownLatch done = new CountDownLatch(1);
        AudioWaveInfo[] result = new AudioWaveInfo[1];
        VirtualAudio.getWavePointInfo(wav.getPath(), 20, info -> { result[0] = info; done.countDown(); });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        List<Float> points = result[0].getPoints();
        // At least 10 points, so each half still has samples after the middle points are skipped.
        assertTrue(points.size() >= 10);
        float loud = 0, quiet = 0;
        // With 20 points, size/2 is 10: indices 0 to 8 count as loud and 12 to 19 as quiet.
        // Indices 9 to 11, near the change from tone to silence, are left out.
        for (int i = 0; i < points.size(); i++) {
            if (i < points.size() / 2 - 1) loud += points.get(i);
            if (i > points.size() / 2 + 1) quiet += points.get(i);
        }
        // The tone half must outweigh the silent half more than four times.
        assertTrue(loud > 4 * quiet);
    }
}
