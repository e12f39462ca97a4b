/*
 * Wraps Glide for the common image loads, and reads a video's metadata with
 * MediaMetadataRetriever. The load methods only build a Glide request for the view, so the
 * decoding happens later, asynchronously. Several public names are aliases that forward to the two
 * loadImage overloads. loadMediaInfo runs synchronously on the calling thread and writes its cover
 * under PathUtils' temp folder. The asset copy and the two date formatters are standalone helpers
 * that share no state.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image loading through Glide for covers and thumbnails, asset copies, and the date texts of the
 * works lists.
 */
public final class ImageLoader2 {

    /** Receives a video's cover file (null when no frame could be read), size and duration in ms. */
    public interface MediaInfoCallback {
        void onMediaInfo(String cover, int width, int height, int duration);
    }

    /**
     * AppInitializer.onCreate calls this with the application so that Glide's singleton is built
     * at startup rather than on the first load.
     */
    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static void loadImage(Context context, ImageView view, String path, int width, int height) {
        // override decodes at width x height instead of the view's size, and centerCrop then fills
        // the view, cutting off the overflow.
        Glide.with(context).load(path).override(width, height).centerCrop().into(view);
    }

    /** Loads path with rounded corners of radius px (none when 0); centerCrop crops to the view first. */
    public static void loadImage(Context context, ImageView view, String path, int radius, boolean centerCrop) {
        // A positive radius overrides the centerCrop flag, so the image is cropped before rounding
        // in every case. For example, radius 12 with centerCrop false still crops, then rounds the
        // corners by 12 px.
        if (radius > 0) {
            Glide.with(context).load(path).transform(new CenterCrop(), new RoundedCorners(radius)).into(view);
        } else if (centerCrop) {
            Glide.with(context).load(path).centerCrop().into(view);
        } else {
            Glide.with(context).load(path).into(view);
        }
    }

    /**
     * These aliases add nothing of their own: the sized names go to the width/height overload and
     * the rounded names to the radius overload with centerCrop true.
     */
    public static void loadResized(Context context, ImageView view, String path, int width, int height) {
        loadImage(context, view, path, width, height);
    }

    public static void loadThumbnail(Context context, ImageView view, String path, int width, int height) {
        loadImage(context, view, path, width, height);
    }

    public static void loadRounded(Context context, ImageView view, String path, int radius) {
        loadImage(context, view, path, radius, true);
    }

    public static void loadRoundImage(Context context, ImageView view, String path, int radius) {
        loadImage(context, view, path, radius, true);
    }

    public static void loadRoundedImage(Context context, ImageView view, String path, int radius) {
        loadImage(context, view, path, radius, true);
    }

    /** Loads url into Glide's cache only; size 0 keeps the original size. */
    public static void preload(Context context, String url, int size) {
        if (size > 0) {
            // Caches a size x size decode, so a later load of the same url at that size can hit
            // the cache.
            Glide.with(context).load(url).preload(size, size);
        } else {
            Glide.with(context).load(url).preload();
        }
    }

    /** Reads the video's first frame into a temp cover file, its size and its duration. */
    public static void loadMediaInfo(Context context, String path, MediaInfoCallback callback) {
        // These defaults are what the callback receives for any value that was not read before a
        // failure.
        int width = 0;
        int height = 0;
        int duration = 0;
        String cover = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The time is in microseconds. 0 asks for a frame at the very start, and the retriever
            // may return null when none can be decoded.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                // The name comes from path.hashCode, so loading the same path again writes over
                // the same cover file instead of adding new ones.
                File file = new File(PathUtils.getTempPath("cover_" + path.hashCode(), "jpg"));
                try (OutputStream out = new FileOutputStream(file)) {
                    // Uses JPEG at quality 90. cover is set only after compress has run without an
                    // exception from the stream.
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    cover = file.getAbsolutePath();
                }
            }
        } catch (RuntimeException | IOException ignored) {
        } finally {
            try {
                // Releases in finally on every path. Its own failure is caught so that it cannot
                // skip the callback below.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        // The callback is reached on every path, exactly once, on the calling thread.
        callback.onMediaInfo(cover, width, height, duration);
    }

    private static int parse(String value) {
        try {
            // A missing key gives null and a non-numeric value throws; both become 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies an asset to path; false when the asset is missing or the write fails. */
    public static boolean copyAssetToFile(AssetManager assets, String name, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Makes the missing parent folders first, or FileOutputStream would fail on a path
            // into a new folder.
            file.getParentFile().mkdirs();
        }
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the asset, which ends the loop. With an 8192-byte
            // buffer it does not return 0 before that.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAsset(AssetManager assets, String name, String path) {
        return copyAssetToFile(assets, name, path);
    }

    /** "2026-12-15 23:02" for a time in ms. */
    public static String formatDate(long time) {
        // A new formatter on each call, because SimpleDateFormat keeps mutable state and is unsafe
        // to share between threads. The output uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** "2026/12/15" for a time in ms. */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(time));
    }
}
