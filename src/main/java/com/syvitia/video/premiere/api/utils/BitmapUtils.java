package com.syvitia.video.premiere.api.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.syvitia.video.framework.utils.ImageUtil;

public class BitmapUtils {

    /**
     * EXIF rotation of the picture in degrees (0, 90, 180 or 270).
     */
    public static int readPictureDegree(String path) {
        return ImageUtil.getExifRotation(path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return ImageUtil.scaleBitmap(bitmap, width, height);
    }

    /**
     * A mirrored copy: horizontal flips left-right, vertical flips top-bottom.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.setScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
