/*
 * Decodes bitmaps from files, app assets and video frames. The asset and frame readers catch every
 * failure and return null, so callers must check the result.
 */
package com.syvitia.video.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.InputStream;
import java.util.List;

public class BitmapUtil {

    public static Bitmap decodeBitmapFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The frame nearest to timeUs (microseconds) of the video at path.
     */
    public static Bitmap extractFrameWithContext(Context context, String path, long timeUs) {
        // The retriever is released in finally on every path, failure included, and an error while
        // releasing is ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Index i of the result holds the frame for timesUs[i]. Each frame opens the file anew, and a
     * frame that fails leaves null at its index.
     */
    public static Bitmap[] extractFrames(Context context, String path, List<Long> timesUs) {
        Bitmap[] bitmaps = new Bitmap[timesUs.size()];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = extractFrameWithContext(context, path, timesUs.get(i));
        }
        return bitmaps;
    }
}
