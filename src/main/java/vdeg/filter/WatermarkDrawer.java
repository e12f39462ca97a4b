/*
 * Draws an image watermark, decoded from a file path, over each frame. The image is composed into
 * a bitmap the size of the view, either placed by gravity and offsets or scaled, rotated and faded
 * into a rectangle given in view fractions. onSizeChange records the view size and builds the
 * bitmap, and onDrawFrame rebuilds it while the field is null; setWatermark and refreshWatermark
 * clear the field to force a rebuild.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.model.EWatermarkObject;
import com.syvitia.video.premiere.api.utils.BitmapUtils;

public class WatermarkDrawer implements FCanvasDrawer {
    private EWatermarkObject watermark;

    private Bitmap bitmap;

    private int viewWidth;
    private int viewHeight;

    public WatermarkDrawer(EWatermarkObject watermark) {
        this.watermark = watermark;
    }

    private void layoutWatermark(int width, int height) {
        // 排版水印
        int widthSize = watermark.getWidthSize();
        // Height keeps the image's aspect ratio with integer math: widthSize 200 for a 400x100
        // image gives 50.
        int heightSize = widthSize * watermark.getHeight() / watermark.getWidth();
        if (widthSize != 0 && heightSize != 0) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, widthSize, heightSize);

            Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newbmp);

            int adjx = watermark.getAdjX();
            // Non-left gravity measures the offset from the right edge: a 1280x720 view with a
            // 200x50 image, offsets of 20 and bottom-right gravity gives x 1060 and y 650.
            int x = (watermark.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? watermark
                .getAdjX() : (width - widthSize - adjx);
            int y = (watermark.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? watermark.getAdjY() : (height
                - heightSize - watermark.getAdjY());

            cv.drawBitmap(bitmap, x, y, null);

            cv.save();
            cv.restore();
            // The scaled image is recycled once copied, leaving bitmap as the full-view composite.
            bitmap.recycle();
            bitmap = newbmp;
        }
    }

    /**
     * Returns true to tell onDrawFrame to skip the frame: no view size yet, no usable rectangle,
     * or a failed decode or render.
     */
    private boolean loadWatermark() {
        // bitmap holds the decoded image even when the method returns true, so a following frame
        // finds it non-null and draws it as decoded.
        bitmap = BitmapFactory.decodeFile(watermark.getMediaPath());
        if (watermark.isGravityMode()) {
            if (viewHeight == 0 || viewWidth == 0) {
                return true;
            }

            if (null != bitmap) {
                layoutWatermark(viewWidth, viewHeight);
            }
            return null == bitmap;
        }

        //按照RectF进行定位
        RectF rectF = watermark.getShowRectF();
        if (rectF == null || viewHeight == 0 || viewWidth == 0) {
            return true;
        }
        if (rectF.width() == 0 || rectF.height() == 0) {
            return true;
        }

        return null == bitmap || !renderInRect(viewWidth, viewHeight, rectF);
    }

    private boolean renderInRect(int width, int height, RectF destRect) {
        if (destRect == null || destRect.width() == 0 || destRect.height() == 0) {
            return true;
        }

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The factors make the image fill the rectangle's pixel size: a view 1280 wide, a rect
        // width of 0.25 and an image 640 wide give 0.5, so 320 pixels.
        float scaleWidth = viewWidth * destRect.width() / bitmap.getWidth() * 1.0f;
        float scaleHeight = viewHeight * destRect.height() / bitmap.getHeight() * 1.0f;

        int scaleBitmapWidth = (int) (bitmap.getWidth() * scaleWidth);
        int scaleBitmapHeight = (int) (bitmap.getHeight() * scaleHeight);
        // A rectangle too small to yield a whole pixel returns false, which loadWatermark turns
        // into skipping the frame.
        if (scaleBitmapWidth == 0 || scaleBitmapHeight == 0) {
            return false;
        }

        Bitmap originDrawBitmap = Bitmap.createBitmap(scaleBitmapWidth, scaleBitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(originDrawBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.scale(scaleWidth, scaleHeight);

        canvas.drawBitmap(bitmap, 0, 0, mPaint);

        //画到背景图上
        Bitmap newbmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //alpha
        int alpha = (int) (watermark.getAlpha() * 255);
        Log.d("createBitmapForRectF", "alpha=" + alpha);
        mPaint.setAlpha(alpha);
        // Rotates about the rectangle's centre in pixels; negating the angle makes a positive show
        // angle turn the image counter-clockwise.
        cv.rotate(-watermark.getShowAngle() % 360, destRect.centerX() * viewWidth, destRect.centerY() * viewHeight);

        float x = width * destRect.left;
        float y = height * destRect.top;
        cv.drawBitmap(originDrawBitmap, x, y, mPaint);

        if (bitmap != null) {
            bitmap.recycle();
        }

        if (originDrawBitmap != null) {
            originDrawBitmap.recycle();
        }

        bitmap = newbmp;
        return true;
    }

    public void setWatermark(EWatermarkObject watermark) {
        this.watermark = watermark;
        // Nulling the bitmap makes the next onDrawFrame reload it and lay it out again.
        bitmap = null;
    }

    public void refreshWatermark() {
        setWatermark(watermark);
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onSizeChange(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        loadWatermark();
    }

    /**
     * 绘制
     */
    @Override
    public void onDrawFrame(FCanvas canvas, long timeStampNs, long loopId, long frameId) {
        // A true result skips this frame; loading is retried on later frames while bitmap stays
        // null.
        if (bitmap == null) {
            if(loadWatermark()){
                return;
            }
        }
        canvas.drawBitmap(bitmap);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public Bitmap getSnapshot(long engineRenderTime, long timelineTime, long layerRenderTime) {
        return CanvasSnapshot.take(this, engineRenderTime, timelineTime, layerRenderTime);
    }
}
