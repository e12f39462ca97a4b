package com.cylerix.core;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media extractor (MediaExtractor) for the tests that apply it ({@code @Config(shadows = MediaExtractorShadow.class)}),
 * answering from the file itself: its sound tracks as the host's ffmpeg reads them, in AAC (copied where the file holds AAC,
 * else encoded), one sample an AAC frame, each with its ADTS header so that Robolectric's muxer, which writes the samples
 * as they come, leaves a file that players read. A frame's time follows from the frames before it (1024 samples each);
 * the selected tracks give their samples in time order, and seekTo goes to the frame at or before the time, or the next
 * or the closest as its mode asks (each AAC frame is a sync sample). Video tracks are not given: nothing on this host
 * decodes their frames. A file that ffprobe cannot read is refused as the device refuses it. Robolectric's own
 * ShadowMediaExtractor serves bytes that a test adds, as one run without times, and does not seek.
 */
@Implements(MediaExtractor.class)
public class MediaExtractorShadow {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final Map<String, List<Track>> files = new HashMap<>();
    private List<Track> tracks = new ArrayList<>();
    /** Per track, the frame to read next; -1 while the track is not selected. */
    private int[] next = new int[0];

    /** A sound track of a file: its format, its frames and their times in microseconds. */
    static class Track {
        MediaFormat format;
        final List<byte[]> frames = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
    }

    @Resetter
    public static synchronized void reset() {
        files.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        tracks = read(path);
        next = new int[tracks.size()];
        Arrays.fill(next, -1);
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(tracks.get(index).format);
    }

    @Implementation
    protected void selectTrack(int index) {
        next[index] = Math.max(next[index], 0);
    }

    @Implementation
    protected void unselectTrack(int index) {
        next[index] = -1;
    }

    /** The selected track whose next frame comes first, -1 when none has one left. */
    private int current() {
        int first = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (next[i] >= 0 && next[i] < tracks.get(i).times.size()
                    && (first < 0 || tracks.get(i).times.get(next[i]) < tracks.get(first).times.get(next[first]))) {
                first = i;
            }
        }
        return first;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return current();
    }

    @Implementation
    protected long getSampleTime() {
        int track = current();
        return track < 0 ? -1 : tracks.get(track).times.get(next[track]);
    }

    @Implementation
    protected int getSampleFlags() {
        return current() < 0 ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    /** The current frame put into the buffer at the offset; the buffer's position is the offset and its limit the frame's end. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = current();
        if (track < 0) {
            return -1;
        }
        byte[] frame = tracks.get(track).frames.get(next[track]);
        buffer.clear();
        buffer.position(offset);
        buffer.put(frame);
        buffer.limit(offset + frame.length);
        buffer.position(offset);
        return frame.length;
    }

    @Implementation
    protected boolean advance() {
        int track = current();
        if (track < 0) {
            return false;
        }
        next[track]++;
        return current() >= 0;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int i = 0; i < tracks.size(); i++) {
            List<Long> times = tracks.get(i).times;
            if (next[i] < 0) {
                continue;
            }
            int at = 0;
            while (at + 1 < times.size() && times.get(at + 1) <= timeUs) {
                at++;
            }
            if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC && times.get(at) < timeUs
                    || mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && at + 1 < times.size() && times.get(at + 1) - timeUs < timeUs - times.get(at)) {
                at++;
            }
            next[i] = at;
        }
    }

    /** The file's sound tracks, read once a test for each state of the file. */
    private static synchronized List<Track> read(String path) throws IOException {
        File file = new File(path);
        String key = path + ":" + file.length() + ":" + file.lastModified();
        if (!files.containsKey(key)) {
            byte[] codecs = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_name", "-of", "csv=p=0", path);
            if (codecs == null) {
                throw new IOException("Failed to instantiate extractor: " + path);
            }
            List<Track> tracks = new ArrayList<>();
            String[] names = new String(codecs).trim().split("\\s+");
            for (int k = 0; k < names.length && !names[k].isEmpty(); k++) {
                byte[] adts = run("ffmpeg", "-v", "error", "-i", path, "-map", "0:a:" + k, "-c:a", names[k].equals("aac") ? "copy" : "aac", "-f", "adts", "-");
                if (adts == null) {
                    throw new IOException("Failed to instantiate extractor: " + path);
                }
                tracks.add(track(adts));
            }
            files.put(key, tracks);
        }
        return files.get(key);
    }

    /** The frames of an ADTS stream: each header gives its frame's length, sample rate, channels and blocks of 1024 samples. */
    private static Track track(byte[] adts) {
        Track track = new Track();
        int rate = 44100;
        int channels = 1;
        long samples = 0;
        for (int at = 0; at + 7 <= adts.length; ) {
            int length = ((adts[at + 3] & 0x03) << 11) | ((adts[at + 4] & 0xff) << 3) | ((adts[at + 5] & 0xe0) >> 5);
            rate = RATES[(adts[at + 2] >> 2) & 0x0f];
            channels = ((adts[at + 2] & 0x01) << 2) | ((adts[at + 3] >> 6) & 0x03);
            track.frames.add(Arrays.copyOfRange(adts, at, at + length));
            track.times.add(samples * 1_000_000 / rate);
            samples += 1024L * ((adts[at + 6] & 0x03) + 1);
            at += length;
        }
        track.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        track.format.setLong(MediaFormat.KEY_DURATION, samples * 1_000_000 / rate);
        return track;
    }

    /** The standard output of the host's command, null when it fails. */
    private static byte[] run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            return p.waitFor() == 0 ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
