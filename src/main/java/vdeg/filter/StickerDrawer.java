/*
 * Draws a frame-based, optionally animated sticker for a canvas layer, and needs onSizeChange to
 * have run before drawing. onSizeChange allocates a canvas-sized output bitmap and a sticker-sized
 * bitmap, each with its own Canvas, and records the canvas size. onDrawFrame picks the sticker
 * frame for the timeline time, scales it into the sticker bitmap, then rotates and places that
 * bitmap on the cleared output bitmap before passing the output to the framework canvas.
 * setSticker swaps stickers and resizes the sticker bitmap. onRelease recycles the sticker and
 * both bitmaps.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.model.EAnimationParameter;
import com.syvitia.video.premiere.api.model.EStickerObject;
import com.syvitia.video.premiere.api.model.caption.EFrameInfo;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

import java.util.List;

/**
 * 贴纸绘制
 *
 */
public class StickerDrawer implements FCanvasDrawer {

    private EStickerObject sticker;

    /**
     * Canvas-sized bitmap that each frame is composed into before it goes to the framework canvas;
     * onSizeChange recreates it.
     */
    private Bitmap outputBitmap;
    private Canvas outputCanvas;

    /**
     * Canvas size in pixels from the last reallocating onSizeChange; show-rect widths and heights
     * are multiplied by these, so those rects are used as fractions of the canvas.
     */
    private int canvasWidth;
    private int canvasHeight;
    private Paint paint = new Paint();
    /**
     * Bitmap the current sticker frame is scaled into, sized to the show rect or the animated rect
     * times the canvas size; stickerCanvas draws into it.
     */
    private Bitmap stickerBitmap;
    private Canvas stickerCanvas;

    public StickerDrawer(EStickerObject sticker) {
        this.sticker = sticker;
    }

    /**
     * Decodes the frame image from its path only when the cached bitmap is missing or recycled,
     * then stores it on the frame so later draws reuse it.
     */
    private void loadFrameBitmap(EFrameInfo frameInfo) {
        Bitmap bitmap = frameInfo.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(frameInfo.path);
            frameInfo.setBitmap(bitmap);
        }
    }

    public void setSticker(EStickerObject sticker) {
        // A null sticker is ignored and the current one is kept.
        if (sticker == null) {
            return;
        }
        if (this.sticker != null) {
            this.sticker.recycler();
        }
        this.sticker = sticker;
        // The bitmap is resized only once onSizeChange has created the sticker canvas. Example: a
        // show rect 0.25 wide and 0.5 high on a 1080x1920 canvas gives a 270x960 bitmap.
        if (stickerCanvas != null) {
            RectF rectF = sticker.getShowRectF();
            stickerBitmap = Bitmap.createBitmap((int) (rectF.width() * canvasWidth), (int) (rectF.height() * canvasHeight), Bitmap.Config.ARGB_8888);
            stickerCanvas.setBitmap(stickerBitmap);
        }
    }

    @Override
    public void onDrawFrame(FCanvas canvas, long timelineMs, long presentationTime, long frameTimeNanos) {
        Log.d("StickerDrawer", "onDrawFrame " + timelineMs);
        int totalFrameCount;
        int frameIndex;
        List<EFrameInfo> frameInfoList = sticker.getFrameList();

        // Length of one full loop through the frames: for example 100 per frame with 5 frames
        // gives 500.
        totalFrameCount = sticker.getFrameDuration() * frameInfoList.size();
        // Frame index 0 is used outside the sticker's start-to-end window and when the loop length
        // is not positive.
        if (totalFrameCount > 0 && sticker.getTimelineStart() >= 0 && sticker.getTimelineStart() <= timelineMs
                && timelineMs < sticker.getTimelineEnd()) {
            long timelineDiff = timelineMs - sticker.getTimelineStart();
            // Elapsed time within the current loop: with a 500 loop and 1230 elapsed, 1230 - 500*2
            // = 230. When the remainder is 0, the raw difference is kept.
            long framePortion = timelineDiff % totalFrameCount > 0 ? timelineDiff - totalFrameCount * (timelineDiff / totalFrameCount) : timelineDiff;
            float curFrameRatio = (framePortion * 1.0f / totalFrameCount) * 1.0f;
            // Maps the loop fraction to a frame: 230/500 = 0.46, times 5 frames = 2.3, truncated
            // to frame 2.
            frameIndex = (int) ((frameInfoList.size() * curFrameRatio));
        } else {
            frameIndex = 0;
        }

        // The modulo wraps indexes past the end of the list. At exactly 1000 elapsed, framePortion
        // stays 1000, the ratio is 2.0, the index is 10, and 10 % 5 selects frame 0.
        EFrameInfo frameInfo = frameInfoList.get(frameIndex % frameInfoList.size());
        if (frameInfo != null) {
            RectF rectF = sticker.getShowRectF();
            // Animation parameters are looked up for the time since the sticker's start and the
            // canvas size; a null result falls back to a static placement built from the show
            // rect, its centre in pixels and the negated sticker angle.
            EAnimationParameter animationParameter = MediaTransformUtils.getAnimationParameter(sticker.getAnimationList(),
                    timelineMs - sticker.getTimelineStart(), canvasWidth, canvasHeight);

            if (animationParameter == null) {
                float centerX = rectF.centerX() * canvasWidth;
                float centerY = rectF.centerY() * canvasHeight;
                int degree = -sticker.getAngle();

                animationParameter = new EAnimationParameter(degree, rectF, new PointF(centerX, centerY), 1.0F);
            }
            // With animations, the animated rect can change size per frame, so the sticker bitmap
            // is recreated at that size on every draw.
            if (sticker.getAnimationList() != null && sticker.getAnimationList().size() > 0) {
                stickerBitmap = Bitmap.createBitmap((int)(animationParameter.getRectF().width() * canvasWidth), (int)(animationParameter.getRectF().height() * canvasHeight), Bitmap.Config.ARGB_8888);
                stickerCanvas.setBitmap(stickerBitmap);
            }

            loadFrameBitmap(frameInfo);
            // CLEAR mode makes every pixel transparent so the previous frame does not show
            // through.
            stickerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int sc = stickerCanvas.save();
            // Maps the sticker's width and height onto the target rect in pixels: a 540-pixel
            // target for a 270-wide sticker gives scaleX 2.
            float scaleX = animationParameter.getRectF().width() * canvasWidth / sticker.getWidth() * 1.0f;
            float scaleY = animationParameter.getRectF().height() * canvasHeight / sticker.getHeight() * 1.0f;
            stickerCanvas.scale(scaleX, scaleY);
            stickerCanvas.drawBitmap(frameInfo.getBitmap(), 0, 0, paint);
            // Restoring the save count keeps the scale from carrying into later draws on this
            // canvas.
            stickerCanvas.restoreToCount(sc);

            outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sc = outputCanvas.save();

            // The rotation is about the animation centre in pixels and is set before drawing, so
            // the sticker bitmap placed at the left-top point is drawn rotated.
            outputCanvas.rotate(animationParameter.getRotate(), animationParameter.getCenter().x, animationParameter.getCenter().y);
            PointF leftTop = animationParameter.getLeftTop(canvasWidth, canvasHeight);
            outputCanvas.drawBitmap(stickerBitmap, leftTop.x, leftTop.y, paint);
            outputCanvas.restoreToCount(sc);
            canvas.drawBitmap(outputBitmap);
        }
    }

    /**
     * outputCanvas is nulled so the next onSizeChange reallocates both bitmaps, even at the same
     * size.
     */
    @Override
    public void onRelease() {
        if (sticker != null) {
            sticker.recycler();
        }
        if (outputBitmap != null && !outputBitmap.isRecycled()) {
            outputBitmap.recycle();
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
        }
        outputCanvas = null;
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onSizeChange(int width, int height) {
        Log.d("StickerDrawer", "onSizeChange");
        // Reallocates on the first call, after onRelease, or when the size changes; a repeated
        // identical size keeps the existing bitmaps.
        if (outputCanvas == null || height != canvasHeight || width != canvasWidth) {
            if (outputBitmap != null && !outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
            }
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputCanvas = new Canvas(outputBitmap);

            RectF rectF = sticker.getShowRectF();
            stickerBitmap = Bitmap.createBitmap((int) (rectF.width() * width), (int) (rectF.height() * height), Bitmap.Config.ARGB_8888);
            stickerCanvas = new Canvas(stickerBitmap);

            // Stored last; the sticker bitmap above is sized from the width and height arguments
            // directly.
            canvasWidth = width;
            canvasHeight = height;
        }
    }

    @Override
    public Bitmap getSnapshot(long engineRenderTime, long timelineTime, long layerRenderTime) {
        return CanvasSnapshot.take(this, engineRenderTime, timelineTime, layerRenderTime);
    }
}
