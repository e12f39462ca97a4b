package com.syvitia.video.premiere.api.utils;

import android.graphics.Bitmap;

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
}
