/*
 * Geometry and loading helpers for media editing: crop, fit and centering rectangles in pixels or
 * 0..1 units, sample-size math, and decoding of bitmaps and video frames. Paths starting with
 * "content" or "file" are opened through the content resolver as a ParcelFileDescriptor, which the
 * loader closes in a finally block. Any other path, or a failed open, falls back to direct file
 * access. ScaleBitmapUtils builds thumbnails on decodeSampledBitmap, extractVideoFrame and
 * calculateSampleSize, and loadScaledBitmap delegates back to it.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.FlipType;
import com.syvitia.video.premiere.api.utils.BitmapUtils;
import com.syvitia.video.premiere.utils.BitmapUtils2;

import java.io.FileDescriptor;

import app.editor.log.UiLogger;

public class MiscUtils {

    /**
     * Returns the largest rectangle of the given width/height ratio centered in parentRect and
     * clamped to its edges. Example: ratio 4 in (0,0,200,100) gives (0,25,200,75), and ratio 1
     * gives (50,0,150,100).
     */
    public static Rect getCenterCropRect(float ratio, Rect parentRect) {
        int maxWidth = parentRect.width();
        int maxHeight = parentRect.height();
        float fRatio = ratio;

        // True when the target is at least as wide as the parent, so the full width stays and the
        // height is cropped.
        boolean cropWidth = fRatio >= ((float) maxWidth / (float) maxHeight);

        Rect cropRect = new Rect();
        if (cropWidth) {
            int cropHeight = (int) (maxWidth / fRatio) / 2;
            int centerY = parentRect.centerY();
            cropRect.set(
                    parentRect.left,
                    Math.max(parentRect.top, centerY - cropHeight),
                    parentRect.right,
                    Math.min(parentRect.bottom, centerY + cropHeight)
            );
        } else {
            int cropWidth2 = (int) (fRatio * maxHeight / 2.0f);
            int centerX = parentRect.centerX();
            cropRect.set(
                    Math.max(parentRect.left, centerX - cropWidth2),
                    parentRect.top,
                    Math.min(parentRect.right, centerX + cropWidth2),
                    parentRect.bottom
            );
        }
        return cropRect;
    }

    /**
     * Divides the crop's absolute coordinates by the parent size, giving 0..1 fractions for a
     * parent at the origin: (50,0,150,100) in 200x100 becomes (0.25,0,0.75,1).
     */
    public static RectF getNormalizedCropRect(float ratio, Rect parentRect) {
        RectF cropRectNormalized = new RectF(getCenterCropRect(ratio, parentRect));
        int width = parentRect.width();
        int height = parentRect.height();

        cropRectNormalized.set(
                cropRectNormalized.left / width,
                cropRectNormalized.top / height,
                cropRectNormalized.right / width,
                cropRectNormalized.bottom / height
        );
        return cropRectNormalized;
    }

    /**
     * Both ratios use the larger requested side and are rounded, not forced to a power of two.
     * Example: 4000x3000 against 1000x750 gives round(4) and round(3), so 4. Images within the
     * request get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final float fmax = Math.max(reqHeight, reqWidth);

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round(height / fmax);
            final int widthRatio = Math.round(width / fmax);

            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Returns, in normalized screen units, where the whole media must sit so its clip window fills
     * the screen. A clip wider than 1 is taken as pixels and divided by the media size. Relatively
     * wide media is aspect-fitted and scaled by 1/clip height; otherwise it is fitted to the
     * screen width and scaled by 1/clip width. Example: 1000x500 media on 1000x1000 with clip
     * (0.25,0,0.75,1) gives dst (0,0,2,1), scale 1 and x shift -0.5, so (-0.5,0,1.5,1).
     */
    public static RectF computeTemplateRect(
            MediaObject media, long screenWidth, long screenHeight
    ) {
        RectF rectF = new RectF(media.getClipRect());
        if (rectF.width() > 1.0) {
            rectF.left = ((rectF.left * 1f) / media.getWidth());
            rectF.right = ((rectF.right * 1f) / media.getWidth());
            rectF.top = ((rectF.top * 1f) / media.getHeight());
            rectF.bottom = ((rectF.bottom * 1f) / media.getHeight());
        }
        RectF dst;
        float finalScale;
        float finalTranslateX, finalTranslateY;
        double mediaAspect = media.getWidth() * 1f / media.getHeight();

        if ((screenWidth * 1f / media.getWidth()) < (screenHeight * 1f / media.getHeight())) {
            UiLogger.logLink("Template 1");
            RectF dstCrop = computeCenteredRect(((float) mediaAspect), 1f, screenWidth, screenHeight);

            dst = new RectF(0f, 0f, dstCrop.width(), dstCrop.height());
            finalScale = 1.0f / rectF.height();

            finalTranslateX = -dst.width() * rectF.left * finalScale;
            finalTranslateY = -rectF.top;
        } else {
            UiLogger.logLink("Template 2");
            float scaleW = (screenWidth * 1f / screenHeight);

            float scaleH = (media.getHeight() * (screenWidth * 1f / media.getWidth())) * (1f / screenHeight) * 1.0f;
            RectF dstCrop = computeCenteredRect(scaleW, scaleH, screenWidth, screenHeight);

            dst = new RectF(0f, 0f, dstCrop.width(), dstCrop.height());
            finalScale = 1.0f / rectF.width();

            finalTranslateX = -rectF.left * dst.width() * finalScale;
            finalTranslateY = -rectF.top * dst.height();
        }
        // Applies to both branches; the matrix then scales before translating, so the shifts are
        // already in scaled units.
        finalTranslateY *= finalScale;
        UiLogger.logLink("Template ori " + dst.toString() + " asp:" + (dst.width() / dst.height()));
        UiLogger.logLink("Template scale:" + finalScale);
        Matrix matrix = new Matrix();
        matrix.postScale(finalScale, finalScale);
        matrix.postTranslate(finalTranslateX, finalTranslateY);
        matrix.mapRect(dst);
        return dst;
    }

    /**
     * Reading through the descriptor lets content URIs decode; it is closed even if decoding
     * throws, and a null descriptor falls back to decodeFile.
     */
    public static Bitmap decodeBitmap(
            Context context, String filePath, BitmapFactory.Options options
    ) {
        ParcelFileDescriptor parcelFd = openParcelFileDescriptor(context, filePath);
        if (parcelFd != null) {
            try {
                return BitmapFactory.decodeFileDescriptor(parcelFd.getFileDescriptor(), null, options);
            } finally {
                closeParcelFd(parcelFd);
            }
        } else {
            return BitmapFactory.decodeFile(filePath, options);
        }
    }

    public static void fitRectToSize(float aspectRatio, int width, int height, Rect rect) {
        setScaledRect(aspectRatio, width, height, rect, false);
    }

    /**
     * Builds a rect at the origin whose longer side is the larger of width and height, shaped by
     * aspectRatio, so it can run past the smaller side. With offset it is centered on width/2,
     * height/2: aspect 2 in 300x100 gives (0,0,300,150), then (0,-25,300,125). Zero height,
     * non-positive aspect or a null rect leave it untouched.
     */
    public static synchronized void setScaledRect(
            float aspectRatio, int width, int height, Rect rect, boolean offset
    ) {
        if (height == 0 || aspectRatio <= 0 || rect == null) {
            return;
        }
        int dim = Math.max(width, height);

        if (aspectRatio == 1.0) {
            rect.left = 0;
            rect.top = 0;
            rect.right = dim;
            rect.bottom = dim;
        } else {
            rect.left = 0;
            rect.top = 0;
            if (aspectRatio < 1.0) {
                rect.right = (int) (dim * aspectRatio);
                rect.bottom = dim;
            } else {
                rect.right = dim;
                rect.bottom = (int) (dim / aspectRatio);
            }
        }
        if (offset) {
            int offsetX = width / 2 - rect.centerX();
            int offsetY = height / 2 - rect.centerY();
            rect.offset(offsetX, offsetY);
        }
    }

    /**
     * Letterboxes: a shape wider than the area spans its width and is centered vertically,
     * otherwise it spans the height. Aspect 2 in 1000x1000 gives (0,250,1000,750).
     */
    public static synchronized void fitInsideRect(float inAspect, int width, int height,
                                                  Rect outRect) {
        final float screenRatio = (float) width / (float) height;

        if (inAspect > screenRatio) {
            float newHeight = width / inAspect;
            float top = (height - newHeight) / 2;
            outRect.set(0, (int) top, width, (int) (top + newHeight));
        } else {
            float newWidth = inAspect * height;
            float left = (width - newWidth) / 2;
            outRect.set((int) left, 0, (int) (left + newWidth), (int) height);
        }
    }

    /**
     * Integer truncation from the pixel fit carries into these fractions; the example above
     * becomes (0,0.25,1,0.75).
     */
    public static synchronized void fitInsideRectF(
            float inAspect, int width, int height, RectF outRect) {
        Rect mRect = new Rect();
        fitInsideRect(inAspect, width, height, mRect);

        outRect.set(
                mRect.left / (float) width,
                mRect.top / (float) height,
                mRect.right / (float) width,
                mRect.bottom / (float) height
        );
    }

    /**
     * Applies flip, then rotation, then crop, so the clip rect is read as pixels of the rotated
     * bitmap.
     */
    public static Bitmap loadTransformedBitmap(MediaObject mediaObj) {
        Bitmap bitmap = BitmapFactory.decodeFile(mediaObj.getMediaPath());

        if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            bitmap = BitmapUtils.flipBitmap(bitmap, true, false);
        } else if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            bitmap = BitmapUtils.flipBitmap(bitmap, false, true);
        } else if (mediaObj.getFlipType()
                == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            bitmap = BitmapUtils.flipBitmap(bitmap, true, true);
        }

        // Negation happens before the remainder, so an angle of 450 rotates by -90.
        bitmap = BitmapUtils2.rotateBitmap(bitmap, -mediaObj.getShowAngle() % 360);

        final RectF clipRect = mediaObj.getClipRect();
        // Crops only when the clip spans at least one pixel each way and lies inside the bitmap;
        // normalized clips leave it uncropped.
        if ((clipRect.width() >= 1 && clipRect.height() >= 1) &&
                ((int) clipRect.top + clipRect.height() <= bitmap.getHeight()) &&
                ((int) clipRect.left + clipRect.width() <= bitmap.getWidth())) {
            bitmap = Bitmap.createBitmap(
                    bitmap, (int) clipRect.left, (int) clipRect.top,
                    (int) clipRect.width(), (int) clipRect.height()
            );
        }
        return bitmap;
    }

    public static Bitmap loadScaledBitmap(MediaObject mediaObject, int size, Context context) {
        return ScaleBitmapUtils.createThumbnail(mediaObject, size, context);
    }

    /**
     * Null for other path schemes, a null context, or any exception, which is caught and printed.
     */
    public static FileDescriptor getFileDescriptor2(Context context, String path) {
        FileDescriptor fileDescriptor = null;
        try {
            if (path.startsWith("content") || path.startsWith("file")) {
                if (context != null) {
                    fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r").getFileDescriptor();
                } else {
                    Log.e("MiscUtils", "getFileDescriptor: context is null ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDescriptor;
    }

    /**
     * The caller owns and must close a non-null result; null tells it to read the path directly.
     */
    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String path) {
        ParcelFileDescriptor parcelFd = null;
        try {
            if (path.startsWith("content") || path.startsWith("file")) {
                if (context != null) {
                    parcelFd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                } else {
                    Log.e("MiscUtils", "getFileDescriptor: context is null ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parcelFd;
    }

    private static void closeParcelFd(ParcelFileDescriptor parcelFd) {
        try {
            parcelFd.close();
        } catch (java.io.IOException ignored) {
        }
    }

    /**
     * The Options object only carries the raw size to calculateInSampleSize.
     */
    public static int calculateSampleSize(int rawWidth, int rawHeight, int requestWidth, int requestHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = rawWidth;
        options.outHeight = rawHeight;
        return calculateInSampleSize(options, requestWidth, requestHeight);
    }

    /**
     * Returns a 0..1 rect centered at (0.5,0.5), width scaleW over the container aspect and height
     * scaleH, so it may exceed 0..1: (2,1,1000,1000) gives (-0.5,0,1.5,1). A zero container side
     * yields the unit rect.
     */
    public static RectF computeCenteredRect(
            float scaleW, float scaleH, float containerW, float containerH) {
        if (0f == containerH || 0f == containerW) {
            return new RectF(0f, 0f, 1.0f, 1.0f);
        }
        float containerAspect = containerW / containerH;
        float scaleXPercent = scaleW / containerAspect;
        float scaleYPercent = scaleH / 1.0f;
        float nx1 = 0.5f - scaleXPercent / 2;
        float ny1 = 0.5f - scaleYPercent / 2;
        float nx2 = scaleXPercent / 2 + 0.5f;
        float ny2 = scaleYPercent / 2 + 0.5f;
        return new RectF(nx1, ny1, nx2, ny2);
    }

    public static Bitmap decodeSampledBitmap(String filePath, int sampleSize, Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sampleSize, 1);
        return decodeBitmap(context, filePath, options);
    }

    /**
     * If no representative frame comes back, API 28 and later also try frame index 0; null means
     * nothing was read.
     */
    public static Bitmap extractVideoFrame(String filePath, Context context) {
        MediaMetadataRetriever mMMR = null;
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFd = null;

        try {
            mMMR = new MediaMetadataRetriever();
            parcelFd = openParcelFileDescriptor(context, filePath);
            if (parcelFd != null) {
                mMMR.setDataSource(parcelFd.getFileDescriptor());
            } else {
                mMMR.setDataSource(filePath);
            }
            bitmap = mMMR.getFrameAtTime();
            if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = mMMR.getFrameAtIndex(0);
            }
        } catch (RuntimeException ex) {
            // Unreadable source: return whatever frame was obtained so far
        } finally {
            if (parcelFd != null) {
                closeParcelFd(parcelFd);
            }
            if (mMMR != null) {
                try {
                    mMMR.release();
                } catch (java.io.IOException ignored) {
                    // release declares IOException on API 29 and later
                }
            }
        }
        return bitmap;
    }

    /**
     * Scales about the rect's own center, e.g. (0,0,100,50) by 2 gives (-50,-25,150,75); when both
     * factors are negative an unchanged copy is returned.
     */
    public static synchronized RectF scaleRectAroundCenter(
            RectF rect, float scaleX, float scaleY) {
        if (scaleX < 0 && scaleY < 0) {
            return new RectF(rect);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY, rect.centerX(), rect.centerY());
        RectF scaledRect = new RectF();
        matrix.mapRect(scaledRect, rect);
        return scaledRect;
    }

    public static float millisToSeconds(int millis) {
        return millis / 1000f;
    }

    /**
     * The cast truncates toward zero, so 1.2345 seconds becomes 1234 ms.
     */
    public static int secondsToMillis(float seconds) {
        return (int) (seconds * 1000f);
    }

}
