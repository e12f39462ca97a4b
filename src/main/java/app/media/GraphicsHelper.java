/*
 * Bitmap and canvas helpers for rounded images, borders and circular progress arcs. roundCorners
 * and roundCornerWithBorder mask a bitmap to a rounded rectangle: they draw a black rounded rect,
 * then draw the source with SRC_IN so only pixels inside that shape remain. The border variant
 * then strokes the outline. The two timeline drawing methods scale their input to the canvas size
 * with scaleBitmap, round it, recycle the intermediate bitmaps they made, and draw the result
 * inset by the stroke width. drawableToBitmap picks a size from the drawable's bounds or its
 * intrinsic size and renders through drawableToBitmapSized.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GraphicsHelper {
    public static Bitmap roundCornerWithBorder(Bitmap frame,
                                       int radius, int mStrokeWidth, int mStrokeColor) {
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded shape stays
        // transparent.
        Bitmap roundBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Bitmap.createBitmap 初始化位图像素、宽度、高度信息，最后返回这个位图
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        Rect dst = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);// 设置画笔无锯齿
        paint.setColor(Color.BLACK);
        canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas
        canvas.drawRoundRect(rectF, radius, radius, paint);// 先画了一个带圆角的矩形
        // Must follow the rounded-rect draw. SRC_IN keeps source pixels only where that shape
        // already has alpha, which clears the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(frame, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        // The paint still carries the SRC_IN transfer mode, so the outline is composited with that
        // mode rather than painted plainly.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mStrokeColor);
        paint.setStrokeWidth(mStrokeWidth);

        // A stroke is centred on the rect edge, so half of its width falls outside the bitmap and
        // is clipped.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return roundBitmap;
    }
    /**
     * 使bitmap四个角为圆角弧形
     *
     * @param bitmap
     * @param roundPX Ｘ方向上四角的弧度
     * @return
     */
    public static Bitmap roundCorners(Bitmap bitmap, int roundPX) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The new bitmap starts fully transparent, so the corners cut off by the mask stay clear.
        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bitmap.createBitmap 初始化位图像素、宽度、高度信息，最后返回这个位图
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        paint.setColor(Color.BLACK);
        // roundPX is used as both the x and y radius.
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);// 先画了一个带圆角的矩形

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        return roundBitmap;
    }

    /**
     * 绘制进度条
     *
     * @param canvas       画布
     * @param mWidth       画布的宽度
     * @param mHeight      画布的高度
     * @param mStrokeWidth 圆环的宽度
     * @param mStrokeColor 圆环的颜色
     * @param show         是否展示下载进度圆环
     * @param mLevel       下载进度百分比
     */
    public static void drawProgressRing(Canvas canvas, int mWidth, int mHeight, int mStrokeWidth,
                                int mStrokeColor, boolean show, int mLevel) {
        if (show) {
            // Insets by half the stroke so the centred stroke fits inside the canvas. For example,
            // width 100 and stroke 10 give a rect from 5 to 95.
            int w = mStrokeWidth / 2;
            Rect rect = new Rect(w, w, mWidth - w, mHeight - w);
            RectF rectF = new RectF(rect);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(mStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            // Starts at 270 degrees (12 o'clock) and sweeps clockwise. Integer math turns a level
            // of 25 into 25*360/100 = 90 degrees.
            canvas.drawArc(rectF, 270, mLevel * 360 / 100, false, paint);
        }
    }

    /**
     * 横时间线封面处理
     *
     * @param canvas       画布
     * @param mWidth       画布的宽度
     * @param mHeight      画布的高度
     * @param mImgPath     需要绘制原图的资源
     * @param corners      图片圆角
     * @param mStrokeColor 圆环的颜色
     * @param mStrokeWidth 圆环的宽度
     * @param backColor    图片背景填充色
     * @param show         是否展示下载进度圆环
     * @param percent      下载进度百分比
     */
    public static void drawAvatarWithProgress(Canvas canvas, int mWidth, int mHeight, Bitmap mImgPath, int corners,
                                       int mStrokeWidth, int mStrokeColor, int backColor, boolean show, int percent) {
        // The identity check keeps the caller's bitmap from being recycled when scaleBitmap
        // returns that same object.
        Bitmap bitmap = scaleBitmap(mImgPath, mWidth, mHeight);
        // The border color is 0, so this call only rounds the image and strokes in a fully
        // transparent color.
        Bitmap roundBitmap = roundCornerWithBorder(bitmap, corners, mStrokeWidth, 0);
        if (bitmap != mImgPath) {
            bitmap.recycle();
        }

        // Insets by the full stroke width, so the full-size rounded bitmap is scaled down into
        // this smaller area.
        Rect dst = new Rect(mStrokeWidth, mStrokeWidth, mWidth - mStrokeWidth, mHeight - mStrokeWidth);
        RectF rectF = new RectF(dst);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backColor);
        // The background is filled first, so it shows through wherever the rounded bitmap is
        // transparent.
        canvas.drawRoundRect(rectF, corners, corners, paint);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);

        Rect src = new Rect(0, 0, mWidth, mHeight);
        canvas.drawBitmap(roundBitmap, src, dst, paint);
        // The pixels are already drawn onto the canvas, so the temporary bitmap can be freed.
        roundBitmap.recycle();

        if (show) {
            //绘制下载的进度
            paint.setColor(mStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            RectF rectPro = new RectF(dst);
            // Uses the same start angle and percent-to-degrees math as drawProgressRing, but on
            // the full-stroke inset rect.
            canvas.drawArc(rectPro, 270, percent * 360 / 100, false, paint);
        }
    }

    /**
     * 横时间线画框中画画圆角矩形以及图片
     *
     * @param canvas       画布
     * @param mWidth       宽
     * @param mHeight      高
     * @param mLineBitmap  图片
     * @param mStrokeWidth 线宽度
     * @param mStrokeColor 线条颜色
     * @param mBackColor   背景色
     * @param mRoundr      图片圆角
     */
    public static void drawRoundImageWithBorder(Canvas canvas, int mWidth, int mHeight, Bitmap mLineBitmap,
                                         int mStrokeWidth, int mStrokeColor, int mBackColor, int mRoundr) {

        Bitmap bitmap = scaleBitmap(mLineBitmap, mWidth, mHeight);
        Bitmap roundBitmap = roundCorners(bitmap, mRoundr);
        if (bitmap != mLineBitmap) {
            bitmap.recycle();
        }


        // Image, background and border all share this rect, inset by the full stroke width.
        RectF rectF = new RectF(mStrokeWidth, mStrokeWidth, mWidth - mStrokeWidth, mHeight - mStrokeWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mBackColor);
        canvas.drawRoundRect(rectF, mRoundr, mRoundr, paint);
        paint.setColor(Color.BLACK);

        Rect src = new Rect(0, 0, mWidth, mHeight);
        canvas.drawBitmap(roundBitmap, src, rectF, paint);
        roundBitmap.recycle();

        paint.setColor(mStrokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);

        // The border is drawn last so it covers the image edge.
        canvas.drawRoundRect(rectF, mRoundr, mRoundr, paint);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        Rect bounds = drawable.getBounds();
        // Bounds take priority. For example, empty bounds with a 48x48 intrinsic size give a 48x48
        // bitmap. A drawable with no positive intrinsic size yields null.
        if (bounds != null && !bounds.isEmpty()) {
            bitmap = drawableToBitmapSized(drawable, bounds.width(), bounds.height());
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                bitmap = drawableToBitmapSized(drawable, intrinsicWidth, intrinsicHeight);
            } else {
                return null;
            }
        }
        return bitmap;
    }

    public static Bitmap drawableToBitmapSized(Drawable drawable, int with, int height) {
        Bitmap bitmap = Bitmap.createBitmap(with, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A BitmapDrawable whose bitmap has been recycled cannot be drawn, so the new bitmap is
        // freed and null is returned.
        if (drawable instanceof BitmapDrawable) {
            Bitmap getbit = ((BitmapDrawable) drawable).getBitmap();
            if (getbit.isRecycled()) {
                bitmap.recycle();
                Log.e("GraphicsHelper", "getBitmap:  is recyced");
                return null;
            }
        }
        // This changes the caller's drawable, which keeps these bounds after the call.
        drawable.setBounds(0, 0, with, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 图片缩放
     *
     * @param bm        位图
     * @param newWidth  新的宽度
     * @param newHeight 新的高度
     * @return result 返回剪辑新图片
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each axis scales on its own, so aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives factors 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument turns on filtering for smoother scaling.
        Bitmap result = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return result;
    }
}
