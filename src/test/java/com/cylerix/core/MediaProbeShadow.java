package com.cylerix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media probe (MediaMetadataRetriever) for every test (robolectric.properties), answering for any file from
 * the file itself: its size, rotation, duration, bit rate and title from the host's ffprobe, the frame at any asked time
 * from the host's ffmpeg. What has no media duration (a picture, a missing or unfinished file) and a GIF, for which the
 * device has no extractor, are refused as the device refuses them. Each file is probed once a test.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaProbeShadow {
    private static final Map<String, Map<Integer, String>> probes = new HashMap<>();
    private String path;

    @Resetter
    public static synchronized void reset() {
        probes.clear();
    }

    @Implementation
    protected void setDataSource(String path) {
        if (probe(path) == null) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int key) {
        return path == null ? null : probe(path).get(key);
    }

    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
        if (path == null) {
            return null;
        }
        String scale = width > 0 ? "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease" : "null";
        byte[] png = run("ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6), "-i", path,
                "-frames:v", "1", "-vf", scale, "-f", "image2pipe", "-c:v", "png", "-");
        if (png != null && png.length == 0) { // at or past the end: the last frame, where the device's seek stops
            png = run("ffmpeg", "-v", "error", "-sseof", "-1", "-i", path,
                    "-frames:v", "1", "-vf", "reverse," + scale, "-f", "image2pipe", "-c:v", "png", "-");
        }
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The file's metadata under the retriever's keys, null where the device refuses the file. */
    private static synchronized Map<Integer, String> probe(String path) {
        File file = new File(path);
        String key = path + ":" + file.length() + ":" + file.lastModified();
        if (probes.containsKey(key)) {
            return probes.get(key);
        }
        Map<Integer, String> meta = null;
        byte[] out = run("ffprobe", "-v", "error", "-of", "json", "-show_entries", "format=format_name,duration,bit_rate"
                + ":format_tags=title:stream=codec_type,width,height:stream_side_data=rotation", path);
        try {
            JSONObject json = new JSONObject(new String(out));
            JSONObject format = json.getJSONObject("format");
            if (format.has("duration") && !format.getString("format_name").equals("gif")) {
                meta = new HashMap<>();
                meta.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(format.getDouble("duration") * 1000)));
                meta.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, format.optString("bit_rate", null));
                JSONObject tags = format.optJSONObject("tags");
                meta.put(MediaMetadataRetriever.METADATA_KEY_TITLE, tags == null ? null : tags.optString("title", null));
                JSONArray streams = json.getJSONArray("streams");
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject stream = streams.getJSONObject(i);
                    if (stream.getString("codec_type").equals("video") && !meta.containsKey(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) {
                        meta.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, stream.getString("width"));
                        meta.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, stream.getString("height"));
                        JSONArray side = stream.optJSONArray("side_data_list");
                        int rotation = side == null ? 0 : side.getJSONObject(0).optInt("rotation"); // counter-clockwise
                        meta.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf((360 - rotation) % 360));
                    }
                }
            }
        } catch (Exception e) {
            // no media that ffprobe reads: refused
        }
        probes.put(key, meta);
        return meta;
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
