/*
 * Produces size-limited bitmaps for a media item. The thumbnail methods compute a bounding size
 * and sample size. renderBitmapForMedia then decodes the image or a video frame when none is
 * given, crops to the clip rect, rotates and flips through transformBitmap, and shrinks with
 * scaleBitmapTo. Each step recycles the bitmap it replaces, so a bitmap passed in must not be used
 * once a different one is returned.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.models.type.MediaType;

public class ScaleBitmapUtils {

    /**
     * Rotates first, then mirrors, with each mirror followed by a shift of the source width or
     * height. The crop is clamped to the bitmap: (-10,20,60,120) on 100x80 becomes x 0, y 20,
     * width 70, height 60. On OutOfMemoryError the original argument is returned.
     */
    public static Bitmap transformBitmap(
            float aspectRatio, Bitmap sourceBmp, int rotation, Rect srcRect,
            FlipType flipType
    ) {
        try {
            Bitmap transformedBmp = sourceBmp;
            if (rotation != 0 || (flipType != null && flipType != FlipType.FLIP_TYPE_NONE)) {
                final Matrix matrix = new Matrix();

                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }

                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    matrix.postScale(-1, -1);
                    matrix.postTranslate(sourceBmp.getWidth(), sourceBmp.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, sourceBmp.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(sourceBmp.getWidth(), 0);
                }

                Bitmap newBmp = Bitmap.createBitmap(
                        sourceBmp, 0, 0, sourceBmp.getWidth(),
                        sourceBmp.getHeight(), matrix, true
                );

                // createBitmap may return its source, so only a distinct new bitmap triggers
                // recycling.
                if (newBmp != sourceBmp) {
                    if (!sourceBmp.isRecycled()) {
                        sourceBmp.recycle();
                    }
                }
                transformedBmp = newBmp;
            }

            if (srcRect != null && !srcRect.isEmpty()) {
                final int srcRectLeft = Math.max(0, srcRect.left);
                final int srcRectTop = Math.max(0, srcRect.top);

                Bitmap croppingBitmap = Bitmap.createBitmap(
                        transformedBmp, srcRectLeft, srcRectTop,
                        Math.min(transformedBmp.getWidth() - srcRectLeft, srcRect.width()),
                        Math.min(srcRect.height(), transformedBmp.getHeight() - srcRectTop)
                );

                if (croppingBitmap != transformedBmp) {
                    transformedBmp.recycle();
                }
                return croppingBitmap;
            }
            return transformedBmp;
        } catch (OutOfMemoryError e) {
            return sourceBmp;
        }
    }

    /**
     * Scales uniformly by the larger factor so the result covers the requested size: 400x200 to
     * 100x100 uses 0.5 and gives 200x100. An exact size match returns src; otherwise src is
     * recycled.
     */
    public static Bitmap scaleBitmapTo(Bitmap src, int newWidth, int newHeight) {
        if (src.getWidth() == newWidth && src.getHeight() == newHeight) {
            return src;
        }

        int origWidth = src.getWidth();
        int origHeight = src.getHeight();
        float sx = (float) ((newWidth + 0.0) / origWidth);
        float sy = (float) ((newHeight + 0.0) / origHeight);

        // Uniform scale so that both sides reach at least the requested size
        float scale = Math.max(sx, sy);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(
                src, 0, 0, origWidth, origHeight, matrix, true);
        if (bmp != src) {
            src.recycle();
        }
        return bmp;
    }

    /**
     * Media larger than size on either side gets aspect-kept bounds and a sample size: 4000x3000
     * with size 1000 gives 1000x750 and sample 4. The original width goes in as targetWidth so the
     * clip can be mapped onto the decoded bitmap.
     */
    public static Bitmap createThumbnail(
            MediaObject mediaObj, int size, Context context
    ) {
        int origHeight = mediaObj.getHeight();
        int origWidth = mediaObj.getWidth();
        int targetWidth = origWidth;
        int targetHeight = origHeight;
        Size maxSize = new Size(targetWidth, targetHeight);
        int sampleSize = 1;

        if (origWidth > size || origHeight > size) {
            fitSizeToLimit(size, origWidth, origHeight, maxSize);
            targetWidth = maxSize.getWidth();
            targetHeight = maxSize.getHeight();
            sampleSize = MiscUtils.calculateSampleSize(origWidth, origHeight, targetWidth, targetHeight);
        }

        float ratio = (float) mediaObj.getWidth() / mediaObj.getHeight();
        return renderBitmapForMedia(mediaObj, null, sampleSize, origWidth, maxSize, ratio, context);
    }

    public static Bitmap renderBitmapForMedia(
            MediaObject media, Bitmap bitmap, int sampleSize, int targetWidth, Size maxSize,
            float ratio, Context context
    ) {
        // Decodes only when no bitmap was supplied: images are sampled, other media types take a
        // video frame.
        if (bitmap == null) {
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                bitmap = MiscUtils.decodeSampledBitmap(media.getMediaPath(), sampleSize, context);
            } else {
                bitmap = MiscUtils.extractVideoFrame(media.getMediaPath(), context);
            }
        }
        if (bitmap == null) {
            String msg = "getBmpByMedia: bmp is null , " + media.getMediaPath();
            return null;
        }

        Rect decodeBoundCrop = null;
        RectF cropRectF = media.getClipRect();
        // Maps the clip from original pixels to decoded ones by bitmap width over targetWidth,
        // e.g. 1000 over 4000 scales by 0.25.
        if (!cropRectF.isEmpty()) {
            float fScale = targetWidth / (bitmap.getWidth() + 0.0f);
            decodeBoundCrop = toScaledRect(cropRectF, 1.0f / fScale);
        }
        // Net rotation is the media rotation minus its display angle.
        int rotation = media.getRotation() - media.getShowAngle();
        Bitmap afterBitmap = transformBitmap(ratio, bitmap, rotation, decodeBoundCrop, media.getFlipType());

        if (bitmap != afterBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // Example: 1200x600 against 1000x750 gives fits 0.83 and 1.25, so it shrinks by 0.83 to
        // 1000x500; when both sides exceed, scaleBitmapTo covers maxSize.
        if (afterBitmap.getWidth() > maxSize.getWidth()
                || afterBitmap.getHeight() > maxSize.getHeight()) {
            float fitX = maxSize.getWidth() / (float) afterBitmap.getWidth();
            float fitY = maxSize.getHeight() / (float) afterBitmap.getHeight();
            if (Math.max(fitX, fitY) > 1f) {
                // One side is already within maxSize: shrink to fit inside it instead of covering.
                float fit = Math.min(fitX, fitY);
                afterBitmap = scaleBitmapTo(
                        afterBitmap, Math.max(1, (int) (afterBitmap.getWidth() * fit)),
                        Math.max(1, (int) (afterBitmap.getHeight() * fit)));
            } else {
                afterBitmap = scaleBitmapTo(
                        afterBitmap, maxSize.getWidth(),
                        maxSize.getHeight());
            }
        }
        return afterBitmap;
    }

    /**
     * Same flow as createThumbnail, but renders from the given bitmap when it is non-null.
     */
    public static Bitmap createThumbnailFromBitmap(
            MediaObject mediaObj, Bitmap bitmap, int size, Context context
    ) {
        int origHeight = mediaObj.getHeight();
        int origWidth = mediaObj.getWidth();
        int targetWidth = origWidth;
        int targetHeight = origHeight;
        Size maxSize = new Size(targetWidth, targetHeight);
        int sampleSize = 1;

        if (origWidth > size || origHeight > size) {
            fitSizeToLimit(size, origWidth, origHeight, maxSize);
            targetWidth = maxSize.getWidth();
            targetHeight = maxSize.getHeight();
            sampleSize = MiscUtils.calculateSampleSize(origWidth, origHeight, targetWidth, targetHeight);
        }

        float ratio = (float) mediaObj.getWidth() / mediaObj.getHeight();
        return renderBitmapForMedia(mediaObj, bitmap, sampleSize, origWidth, maxSize, ratio, context);
    }

    /**
     * A non-positive size keeps the original; landscape or square media gets width size and height
     * size/aspect, portrait the reverse, truncated to int.
     */
    public static void fitSizeToLimit(int size, int origWidth, int origHeight, Size maxSize) {
        int maxWidth = origWidth, maxHeight = origHeight;
        if (size <= 0) {
            maxWidth = origWidth;
            maxHeight = origHeight;
        } else {
            float wsRatio = origWidth / (float) origHeight;
            if (wsRatio >= 1) {
                maxHeight = (int) (size / wsRatio);
                maxWidth = size;
            } else {
                maxWidth = (int) (size * wsRatio);
                maxHeight = size;
            }
        }
        maxSize.setWidth(maxWidth);
        maxSize.setHeight(maxHeight);
    }

    /**
     * Scales about the origin and truncates each edge; a non-positive scale only truncates.
     */
    public static Rect toScaledRect(RectF rectF, float scale) {
        Rect rect = null;
        if (scale > 0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, 0, 0);
            RectF scaleRectF = new RectF();
            matrix.mapRect(scaleRectF, rectF);
            rect = new Rect((int) scaleRectF.left, (int) scaleRectF.top, (int) scaleRectF.right, (int) scaleRectF.bottom);
        } else {
            rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        }
        return rect;
    }

}
