package com.syvitia.video.premiere.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap的工具类
 * Bitmap tool class
 */
public class BitmapUtils2 {

    /**
     * 旋转图片
     * Rotate the picture
     *
     * @param originalBitmap 原始的图片
     *                       the original bitmap
     * @param degreesX       旋转角度
     *                       the rotation angle in degrees
     * @return the rotated image
     */
    public static Bitmap rotateBitmap(Bitmap originalBitmap, float degreesX) {
        if (originalBitmap == null) {
            return null;
        }

        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degreesX);
        // createBitmap may return the source object itself, for example with a 0-degree rotation;
        // that object must not be recycled.
        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, false);
        if (rotatedBitmap.equals(originalBitmap)) {
            return rotatedBitmap;
        }
        // The original is recycled once a new bitmap exists, so callers must use only the returned
        // bitmap afterwards.
        originalBitmap.recycle();
        return rotatedBitmap;
    }

    /**
     * 通过视频信息中给出的旋转角度旋转截图
     * get rotation from metadata of video and rotate the screenshot.
     *
     * @param videoPath 视频路径
     *                  the video root
     * @param bitmap    图片
     *                  the bitmap
     * @return 旋转过后的图片
     * the rotated image
     */
    public static Bitmap fixRotationByMetadata(String videoPath, Bitmap bitmap) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // extractMetadata returns null when no rotation is stored; parseInt then throws, and
            // the original bitmap is returned.
            int rotate = Integer.parseInt(rotation);
            // Only angles from 1 to 359 rotate. When a rotation produces a new bitmap, the input
            // bitmap is recycled.
            if (rotate > 0 && rotate < 360) {
                return rotateBitmap(bitmap, rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 将Bitmap中转为 jpg 字节数组
     * Converts a Bitmap to a JPG byte array.
     *
     * @param bitmap 原始图片
     *               the original bitmap
     * @return 结果
     * the result
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        // bitmap must be non-null; it is only compressed and is not recycled.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // 将 Bitmap 压缩为 JPEG 图片，质量为100（最高质量）
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // 将 ByteArrayOutputStream 的数据写入字节数组
        byte[] jpegBytes = byteArrayOutputStream.toByteArray();

        // 关闭 ByteArrayOutputStream
        try {
            // Closing a ByteArrayOutputStream has no effect; jpegBytes is already a separate copy.
            byteArrayOutputStream.close();
        } catch (IOException e) {
        }

        return jpegBytes;
    }

}
