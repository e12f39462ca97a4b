/*
 * Reads rotation from EXIF tags or video metadata and turns, scales or centre-crops bitmaps to
 * match. Every method passes a null bitmap through unchanged. The fix methods return the input
 * bitmap whenever there is nothing to turn or the metadata cannot be read.
 */
package com.syvitia.video.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

public class ImageUtil {

    public static int getExifRotation(String path) {
        try {
            // A missing tag reads as normal; flipped and transposed orientations also fall to the
            // default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, negative ones included, return the same instance, so callers must not
        // assume they always get a new bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 the width and height swap: a 400x300 bitmap turned 90 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap fixRotationFromExif(String path, Bitmap bitmap) {
        return rotate(bitmap, getExifRotation(path));
    }

    public static Bitmap fixRotationFromVideo(String path, Bitmap bitmap) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Absent rotation metadata means 0; text that does not parse is caught below and the
            // bitmap comes back unturned.
            return rotate(bitmap, rotation == null ? 0 : Integer.parseInt(rotation));
        } catch (Exception e) {
            return bitmap;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The same instance is returned when the size already matches.
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales to cover width x height and crops the middle.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Example: a 400x200 bitmap to 100x100 gives scale = max(0.25, 0.5) = 0.5, so a 200x200
        // region at x 100, y 0 is cut and then scaled to 100x100.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.round(width / scale);
        int h = Math.round(height / scale);
        int x = Math.max(0, (bitmap.getWidth() - w) / 2);
        int y = Math.max(0, (bitmap.getHeight() - h) / 2);
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, Math.min(w, bitmap.getWidth()), Math.min(h, bitmap.getHeight()));
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
