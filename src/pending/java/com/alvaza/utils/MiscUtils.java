/*
 * Static helpers for display and crop geometry, for decoding images and video frames, and for
 * small unit conversions. Image and video decoding go through getFileDescriptor: strings starting
 * with "content" or "file" are opened through the content resolver, and a null result makes the
 * caller treat the string as a plain path. The rectangle fitters write into a Rect or RectF that
 * the caller passes in instead of returning a new one. The synchronized methods and blocks all
 * lock the MiscUtils class, so they run one at a time. Effects and zoom correction go to
 * ErrorHelper, frame grabbing to MediaBitmapUtils, and ratio fitting to BaseObject.fitRect.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.BaseObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.internal.ErrorHelper;
import com.alvaza.utils.internal.LibraryLoader;
import com.alvaza.utils.internal.MediaBitmapUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtils {
     /**
     * 计算以点1为顶点，点0与点2之间的夹角
     * 使用三角形余弦定理和弧度公式计算角度
     * @param x0 指定点位置
     * @param y0 指定点位置
     * @param x1 点1位置
     * @param y1 点1位置
     * @param x2 点2位置
     * @param y2 点2位置
     * @return 夹角角度(int)
     */
    private static int calculateAngle(int x0, int y0, int x1, int y1, int x2, int y2) {
        // oa and ob are the two sides that meet at the vertex (x1, y1), and ab is the side
        // opposite it, so the law of cosines gives the vertex angle; for example, (1,0), vertex
        // (0,0) and (0,1) give oa=1, ob=1, ab=√2, cos=0, acos=π/2, so the result is 90.
        double oa = MiscUtils.spacing(x1, y1, x0, y0);
        double ob = MiscUtils.spacing(x1, y1, x2, y2);
        double ab = MiscUtils.spacing(x2, y2, x0, y0);
        //余弦公式计算夹角大小
        final double cos = (oa * oa + ob * ob - ab * ab) / (2 * oa * ob);
        //方便反三角函数 cos值异常问题
        double acos = Math.acos(cos > 1 ? 1 : (cos < -1 ? -1 : cos));
        // The cast truncates, so 89.9 degrees becomes 89; if a point sits on the vertex, cos is
        // 0/0 = NaN, the clamp lets NaN through, and (int) NaN gives 0.
        return (int) ((acos / Math.PI) * 180);
    }

    /**
     * 计算两点之间的距离
     *
     * @param p0 点0
     * @param p1 点1
     * @return 距离(double)
     */
    public static double spacing(Point p0, Point p1) {
        return MiscUtils.spacing(p0.x, p0.y, p1.x, p1.y);
    }

    /**
     * 计算两点之间的距离
     *
     * @param px 点1 x
     * @param py 点1 y
     * @param ox 点2 x
     * @param oy 点2 y
     * @return 距离(double)
     */
    public static double spacing(float px, float py, float ox, float oy) {
        // Plain Euclidean distance in float arithmetic, widened to double on return; (0,0) to
        // (3,4) gives 5.
        return Math.sqrt((px - ox) * (px - ox) + (py - oy) * (py - oy));
    }

    /**
     * Rounds num to the nearest multiple of align, rounding up once the remainder reaches align/2
     * (integer division); with align 8, 13 has remainder 5 and becomes 16, while 11 has remainder
     * 3 and becomes 8; an align of 0 returns num unchanged.
     */
    public static int alignValue(int num, int align) {
        if (align == 0) {
            return num;
        }

        int remainder = num % align;
        if (remainder != 0) {
            // Java's remainder takes the sign of num, so a negative num is never below the
            // threshold and moves toward zero: -5 with align 8 becomes 0.
            num = num + ((remainder >= align / 2) ? (align - remainder) : -remainder);
        }

        return num;
    }

    /**
     * Builds a rectangle centred in baseSize with width/height equal to percentRatio, keeping the
     * full extent along one axis and cropping the other, then clamps it to baseSize.
     */
    public static Rect buildSize(float percentRatio, Rect baseSize) {
        int width = baseSize.width();
        int height = baseSize.height();
        float baseRatio = baseSize.width() / (baseSize.height() + 0f);

        if (percentRatio >= baseRatio) {
            float newHeight = width / percentRatio;
            // The height is truncated before halving; with a 1920x1080 base and ratio 2.0,
            // newHeight is 960, mHeight 480, centerY 540, so the result is (0,60,1920,1020).
            int mHeight = ((int) newHeight) / 2;
            int constMid = baseSize.centerY();
            int top = Math.max(baseSize.top, constMid - mHeight);
            int bottom = Math.min(baseSize.bottom, constMid + mHeight);
            return new Rect(baseSize.left, top, baseSize.right, bottom); //newHeight = width / percentRatio
        } else {
            // A narrower ratio keeps the full height; with ratio 1.0 on 1920x1080, newWidth is
            // 1080, mWidth 540, centerX 960, so the result is (420,0,1500,1080).
            float newWidth = height * percentRatio;
            int mWidth = (int) (newWidth / 2);
            int constMid = baseSize.centerX();
            int left = Math.max(baseSize.left, constMid - mWidth);
            int right = Math.min(baseSize.right, constMid + mWidth);
            return new Rect(left, baseSize.top, right, baseSize.bottom); //newWidth = height * percentRatio;
        }
    }

    /**
     * Turns the buildSize result into fractions of the base width and height.
     */
    public static RectF buildSizeInPreview(float percentRatio, Rect baseSize) {
        RectF textBoundFloat = new RectF(buildSize(percentRatio, baseSize));
        int width = baseSize.width();
        int height = baseSize.height();
        // Edges are divided without subtracting baseSize.left or top, so the values lie in 0..1
        // when baseSize starts at the origin; (420,0,1500,1080) on 1920x1080 gives
        // (0.21875,0,0.78125,1).
        textBoundFloat.set(textBoundFloat.left / width, textBoundFloat.top / height,
                textBoundFloat.right / width, textBoundFloat.bottom / height);
        return textBoundFloat;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both source sides are divided by the larger requested side and rounded; 4000x3000 with a
        // request of 1000x800 gives round(3)=3 and round(4)=4, so the result is 4.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to the larger requested dimension
            float maxInSampleSize = reqHeight > reqWidth ? reqHeight : reqWidth;
            // The rounding can give 0 when the larger requested side is more than twice both
            // source sides, which is why sysDecodeImageFile clamps to at least 1.
            final int heightRatio = Math.round((float) height / maxInSampleSize);
            final int widthRatio = Math.round((float) width / maxInSampleSize);

            // Choose the largest ratio as inSampleSize value
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // A null permission throws before the context is used; the result is the context's granted
        // or denied code for this process id and user id.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static Bitmap decodeFile(Context context, String pathName, BitmapFactory.Options opts) {
        Bitmap bm = null;
        // The descriptor route is tried first, and a null descriptor falls back to decoding
        // pathName as a file path.
        ParcelFileDescriptor fd = MiscUtils.getFileDescriptor(context, pathName);
        if (fd != null) {
            try {
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
            } finally {
                // The descriptor is closed even if decoding throws; a failure while closing is
                // ignored, and the decoded bitmap is still returned.
                try {
                    fd.close();
                } catch (IOException exception) {
                }
            }
        } else {
            bm = BitmapFactory.decodeFile(pathName, opts);
        }
        return bm;
    }

    /**
     * 是否已开启显示特效
     */
    public static boolean enableMVDir(String dir, long key) {
        return ErrorHelper.enableMVDir(dir, key);
    }
    /**
     * 使用该方法校验文件是否存在
     *
     * @param mValue 文件路径
     * @return true 文件存在 false 文件不存在
     */
    public static boolean existsFile(Context context, String mValue) {
        // Null or empty strings count as missing.
        if (TextUtils.isEmpty(mValue)) {
            return false;
        }
        if ((mValue.startsWith("asset://")) && context != null) {
            if (mValue.startsWith("asset:///")) {
                mValue = mValue.replace("asset:///", "");
            } else {
                mValue = mValue.replace("asset://", "");
            }
            InputStream open = null;
            try {
                // An asset exists if it can be opened; an IOException counts as missing, and the
                // stream is always closed.
                open = context.getAssets().open(mValue);
                return true;
            } catch (IOException e) {
            } finally {
                if (open != null) {
                    try {
                        open.close();
                    } catch (IOException exception) {
                    }
                }
            }
            return false;
        } else {
            // Every other string, including an asset string with a null context or a content URI,
            // is checked as a literal file path.
            File file = new File(mValue);
            return file.exists();
        }
    }
    /**
     * 修正裁剪区域 确保宽高为2的倍数
     *
     * @param clip
     * @param videoRatio
     * @param destWidth
     * @param destHeight
     */
    public static synchronized void fixClipAlignValue(Rect clip, float videoRatio, int destWidth, int destHeight) {
        // An empty clip is returned untouched, without even-size correction.
        if (clip.isEmpty()) {
            return;
        }
        // Only positions past the right or bottom edge, or sizes larger than the target, trigger
        // correction; a negative left or top alone does not.
        if (clip.right > destWidth || clip.bottom > destHeight
                || clip.width() > destWidth || clip.height() > destHeight) {
            if (clip.width() <= destWidth && clip.height() <= destHeight) {
                //宽高未超出目标大小时，平移回目标范围内
                if (clip.left < 0 && clip.width() < destWidth) {
                    clip.offset(0 - clip.left, 0);
                }
                if (clip.top < 0 && clip.height() < destHeight) {
                    clip.offset(0, 0 - clip.top);
                }
                if (clip.right > destWidth && clip.width() < destWidth) {
                    clip.offset(destWidth - clip.right, 0);
                }
                if (clip.bottom > destHeight && clip.height() < destHeight) {
                    clip.offset(0, destHeight - clip.bottom);
                }
            } else {
                //修复缩放比
                fixClipRect(videoRatio, destWidth, destHeight, clip);
            }
        }
        // Odd sizes shrink by one from the right or bottom edge, so 101x75 becomes 100x74.
        if (clip.width() % 2 != 0) {
            clip.right--;
        }
        if (clip.height() % 2 != 0) {
            clip.bottom--;
        }
    }
    public static void fixClipRect(
            float videoRatio, int squareWidth, int squareHeight, Rect clip) {
        fixClipRect(videoRatio, squareWidth, squareHeight, clip, false);
    }
    /**
     * @param squareWidth
     * @param squareHeight
     * @param videoRatio   设置宽高比
     * @param clip         输出需要显示的大小
     * @param is16         宽度是否按16对齐
     */
    public static synchronized void fixClipRect(
            float videoRatio, int squareWidth, int squareHeight, Rect clip, boolean is16) {
        // fitRect writes the fitted area into clip first; the 16-pixel rule then adjusts only its
        // horizontal edges.
        BaseObject.fitRect(squareWidth, squareHeight, videoRatio, clip);
        if (is16) {
            int width = clip.width();
            if (width % 16 != 0) {
                //对16取整
                if (squareWidth - clip.width() < 16) {
                    clip.left = 0;
                    clip.right = squareWidth;
                } else {
                    // With left 100, width 90 and squareWidth 400: extra=96, right=6, left becomes
                    // 94 (width 96), and the offset of 3 gives (97..193).
                    int extra = ((width / 16) + 1) * 16;
                    int left = clip.left;
                    int right = extra - width;
                    clip.left = left - right;
                    clip.offset(right / 2, 0);
                }
            }
        }
    }
    /**
     * @param ratio
     * @param squareWidth
     * @param squareHeight
     * @param clip         指标要求选框的比例，rect,
     */
    public static void fixClipRect(RectF ratio, int squareWidth, int squareHeight, Rect clip) {
        // A null or empty ratio leaves clip unchanged; only the shape of ratio is used, not its
        // position.
        if (ratio == null || ratio.isEmpty()) {
            return;
        }
        float videoRatio = ratio.width() / (ratio.height() + 0f);
        fixClipRect(videoRatio, squareWidth, squareHeight, clip);
    }

    /**
     * 调整裁剪大小 确保在媒体大小内自适应缩放
     *
     * @param mediaObject
     * @param currentRatio
     */
    public static synchronized void fixClipRect(MediaObject mediaObject, float currentRatio) {
        // The clip is fitted in the media's own pixel size and stored as an unnormalized float
        // copy on the media object.
        Rect clip = new Rect();
        RectF clipF = new RectF();
        BaseObject.fitRect(mediaObject.getWidth(), mediaObject.getHeight(), currentRatio, clip);
        clipF.set(clip.left, clip.top, clip.right, clip.bottom);
        mediaObject.setClipRectF(clipF);
    }
    /**
     * 计算源图需要显示的区域
     *
     * @param currentRatio
     * @param srcWidth
     * @param srcHeight
     * @param clipRect
     */
    public static synchronized void fixShowRect(float currentRatio, int srcWidth, int srcHeight, Rect clipRect) {
        // Finds the largest centred rectangle of currentRatio inside the source; each edge is
        // truncated to int separately.
        float ratio = srcWidth / (srcHeight + 0f);
        if (currentRatio > ratio) {
            // 图片的宽度才是关键
            float fitHeight = srcWidth / (currentRatio + 0f);

            // With 1920x1080 and currentRatio 2.0, fitHeight is 960 and top 60, giving
            // (0,60,1920,1020).
            float top = (srcHeight - fitHeight) / 2;
            clipRect.set(0, (int) top, srcWidth, (int) (top + fitHeight));
        } else {
            float fitWidth = srcHeight * currentRatio;
            float left = (srcWidth - fitWidth) / 2;
            clipRect.set((int) left, 0, (int) (left + fitWidth), srcHeight);
        }
    }
    /**
     * Unlike fixShowRect, this builds the smallest centred rectangle of currentRatio that covers
     * the whole area, so edges can be negative or past the area's size.
     */
    public static void fixShowRectByExpanding(float currentRatio, int squareWidth, int squareHeight, RectF clip) {
        synchronized (MiscUtils.class) {
            //扩充多余部分 达到填满效果
            float levelRatio = squareWidth / (squareHeight + 0f);
            if (currentRatio > levelRatio) {
                // 图片的高度才是关键 左右多余的裁切掉
                float squareWidthF = squareWidth + 0f;
                float squareHeightF = squareHeight + 0f;
                float newSquareWidth = squareHeightF * currentRatio;
                // With a 1000x1000 area and ratio 2.0, newSquareWidth is 2000 and left -500,
                // giving (-500,0,1500,1000).
                float left = (squareWidthF - newSquareWidth) / 2f;
                clip.set(left, 0f, left + newSquareWidth, squareHeightF);
            } else {
                // 图片的宽度才是关键 上下多余的裁切掉
                float squareWidthF = squareWidth + 0f;
                float squareHeightF = squareHeight + 0f;
                float newSquareHeight = squareWidthF / currentRatio;
                float top = (squareHeightF - newSquareHeight) / 2f;
                clip.set(0f, top, squareWidthF, top + newSquareHeight);
            }
        }
    }
    public static void fixShowRectF(float currentRatio, int srcWidth, int srcHeight, RectF clipRect) {
        synchronized (MiscUtils.class) {
            float srcWidthF = srcWidth + 0f;
            float srcHeightF = srcHeight + 0f;
            Rect tmp = new Rect();
            // Integer truncation happens in fixShowRect before normalizing, so the fractions match
            // the pixel rectangle exactly.
            fixShowRect(currentRatio, srcWidth, srcHeight, tmp);
            clipRect.set(tmp.left / srcWidthF, tmp.top / srcHeightF, tmp.right / srcWidthF,
                    tmp.bottom / srcHeightF);
        }
    }
    @Deprecated
    public static synchronized void fixShowRectFByExpanding(float currentRatio, int srcWidth, int srcHeight, RectF clipRect) {
        float srcWidthF = srcWidth + 0f;
        float srcHeightF = srcHeight + 0f;
        // Fills clipRect with pixel coordinates, then divides them in place; the expanded result
        // can fall outside 0..1, such as -0.5..1.5.
        fixShowRectByExpanding(currentRatio, srcWidth, srcHeight, clipRect);
        clipRect.set(clipRect.left / srcWidthF, clipRect.top / srcHeightF, clipRect.right / srcWidthF,
                clipRect.bottom / srcHeightF);
    }
    public static void fixZoomTarget(int width, int height, Rect rect,
                                     int quality) {
        ErrorHelper.fixZoomTarget(width, height, rect, quality);
    }
    /**
     * 像素矫正
     *
     * @param width
     * @param height
     * @param rect
     * @param quality
     * @param padding
     */
    public static void fixZoomTarget(int width, int height, Rect rect,
                                     int quality, int padding) {
        ErrorHelper.fixZoomTarget(width, height, rect, quality, padding);
    }

    /**
     * 获取支持AE格式
     */
    public static String getAEPath() {
        return ErrorHelper.getAEPath();
    }

    public static Bitmap getBitmapByMedia(MediaObject mediaObject, int time) {
        return MediaBitmapUtils.getBitmapByMedia(mediaObject, time);
    }

    /**
     * @param px 点0 x
     * @param py 点0 y
     * @param ox 顶点 x
     * @param oy 顶点 y
     * @param mx 点2 x
     * @param my 点2 y
     * @return 以(ox, oy)为顶点的夹角角度
     */
    public static int getDegree(int px, int py, int ox, int oy, int mx, int my) {
        // The middle pair is the vertex here, matching calculateAngle's x1 and y1, so the
        // arguments pass through in the same order.
        return calculateAngle(px, py, ox, oy, mx, my);
    }
    public static ParcelFileDescriptor getFileDescriptor(Context context, String fileName) {
        try {
            // Any string beginning with these words enters here, including a plain path such as
            // "filename.jpg". A null fileName throws inside the try. Any exception ends in null,
            // so callers fall back to treating the string as a path. Callers close what is returned.
            if (fileName.startsWith("content") || fileName.startsWith("file")) {
                if (context != null) {
                    Uri uri = Uri.parse(fileName);
                    return context.getContentResolver().openFileDescriptor(uri, "r");
                } else {
                    // With no context, null is returned and decodeFile then treats the URI string
                    // as a file path.
                    android.util.Log.e("MiscUtils", "getFileDescriptor: context is null ");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static ParcelFileDescriptor getFileDescriptor(String fileName) {
        return getFileDescriptor(LibraryLoader.getContext(), fileName);
    }
    public static int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // The given size is placed in the bounds fields of a fresh Options, so the sample size is
        // computed without decoding anything.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return calculateInSampleSize(options, reqWidth, reqHeight);
    }
    /**
     * 判断是否是uri
     *
     * @param file 路径
     * @return 是否uri uri为true
     */
    public static boolean isUri(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        // Uses the same prefix test as getFileDescriptor, so a plain name such as "file.jpg" also
        // counts as a URI.
        if ((file.startsWith("content")) || (file.startsWith("file"))) {
            return true;
        }
        return false;
    }
    public static float ms2s(int millisDuration) {
        // 1500 ms gives 1.5 s.
        return millisDuration / 1000f;
    }
    public static int s2ms(float secondDuration) {
        // Truncates toward zero, so 1.2345 s gives 1234 ms; values too large for int become
        // Integer.MAX_VALUE.
        return (int) (1000 * secondDuration);
    }
    public static void scaleSize(int resize, int width, int height, VirtualVideo.Size exportSize) {

        // resize sets the longer side and the other follows the source ratio; 1920x1080 with 1280
        // gives 1280x720, and 1080x1920 gives 720x1280; the size can grow when resize exceeds the
        // source.
        if (resize > 0) {
            float ratio = ((float) width) / (height + 0f);

            //优化视频编码分辨率
            if (ratio >= 1) {
                exportSize.width = resize;
                exportSize.height = (int) (resize / ratio);
            } else {
                exportSize.width = (int) (resize * ratio);
                exportSize.height = resize;
            }

        } else {
            exportSize.width = width;
            exportSize.height = height;
        }
    }

    /**
     * 设置ae可修改的路径
     *
     * @param path 具体的路径
     */
    public static void setMVDirModifi(String path) {
        ErrorHelper.setMVDirModifi(path);
    }

    public static Bitmap sysDecodeImageFile(String pathName, int inSampleSize) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The clamp covers a sample size of 0 or less, which calculateInSampleSize can return.
        options.inSampleSize = Math.max(inSampleSize, 1);

        bitmap = MiscUtils.decodeFile(LibraryLoader.getContext(), pathName, options);

        return bitmap;
    }
    public static Bitmap sysDecodeVideoFile(String filepath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        ParcelFileDescriptor fd = null;
        try {
            retriever = new MediaMetadataRetriever();
            // Same fallback as decodeFile: the descriptor if one opens, otherwise the string as a
            // path.
            fd = getFileDescriptor(filepath);
            if (fd != null) {
                retriever.setDataSource(fd.getFileDescriptor());
            } else {
                retriever.setDataSource(filepath);
            }
            //getFrameAtTime返回空时，API 28 及以上再通过getFrameAtIndex获取
            bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                // getFrameAtIndex exists only from API 28, so on older devices a null frame stays
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bitmap = retriever.getFrameAtIndex(0);
                }
            }
        } catch (RuntimeException e) {
        } finally {
            if (retriever != null) {
                retriever.release();
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException exception) {
                }
            }
        }
        return bitmap;
    }
    /**
     * RectF缩放
     */
    public static RectF zoomRectF(RectF rect, float scaleX, float scaleY) {
        synchronized (MiscUtils.class) {
            // Only when both scales are negative is an unchanged copy returned; a single negative
            // scale still mirrors that axis.
            if (scaleX < 0 && scaleY < 0) {
                return new RectF(rect);
            }
            Matrix matrix = new Matrix();
            // Scales about the centre, so (0,0,100,50) with 2 and 2 becomes (-50,-25,150,75).
            matrix.postScale(scaleX, scaleY, rect.centerX(), rect.centerY());
            RectF dst = new RectF();
            matrix.mapRect(dst, rect);
            return dst;
        }
    }
}
