/*
 * Renders a caption into an offscreen ARGB bitmap and hands that bitmap to the framework canvas
 * each frame. onSizeChange allocates the bitmap and its Canvas and takes a snapshot of the
 * caption, and drawing writes into that bitmap, so it must run before any frame is drawn. Each
 * frame either erases the bitmap in edit mode, applies interpolated keyframe parameters, or
 * applies timed in and out animations to the caption object. The animation steps change the shared
 * caption object, and drawFrame restores it from the snapshot after drawing so the changes do not
 * build up across frames.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.model.EAnimationObject;
import com.syvitia.video.premiere.api.model.EAnimationParameter;
import com.syvitia.video.premiere.api.model.caption.ECaptionAnimation;
import com.syvitia.video.premiere.api.model.caption.ECaptionObject;
import com.syvitia.video.premiere.api.view.CaptionView;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

import java.util.List;

public class CaptionCanvasDrawer implements FCanvasDrawer {

    private final String tag = CaptionCanvasDrawer.class.getName();

    /**
     * The caption being drawn; the animation steps change its fields for one frame, and drawFrame
     * restores them from copyObject afterwards.
     */
    private ECaptionObject captionObject;
    /**
     * Snapshot of the caption taken after its parent size is set; while it is null, both animation
     * methods return without changing anything.
     */
    private ECaptionObject copyObject;
    /**
     * Offscreen target that CaptionView paints into through canvas; onSizeChange recreates both at
     * the new size.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Created lazily on the first keyframe draw and dropped when a new caption is set, so it is
     * rebuilt around the current caption object.
     */
    private CaptionView captionView;
    private ECaptionAnimation animation;

    /**
     * True once the static, non-animated state has been painted; while it is true and no animation
     * ran on the last frame, the bitmap is handed over again without repainting.
     */
    private boolean wasCleared;

    public CaptionCanvasDrawer(ECaptionObject object) {
        captionObject = object;

        wasCleared = false;
    }

    private void clearBitmap() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private void applyInAnimation(final long curPlaytime, final long timelineStartTime) {

        if (copyObject == null) {
            return;
        }

        final float inDuration = animation.getInDuration();
        final RectF originRectF = captionObject.mOriginRectF;

        final ECaptionAnimation.ECaptionAnimationType type = animation.getAnimationType();
        // Fraction of the in-animation that has elapsed, from 0 at the timeline start to 1 once
        // inDuration has passed; 250 into a duration of 1000 gives 0.25.
        float ratio = (float) (curPlaytime - timelineStartTime) / inDuration;

        if (type == null) {
            return;
        }

        switch (type) {
            case MO_ANIMATION_TYPE_ZOOM:

                // Scale follows the ratio, so it rises from 0 to 1 over the animation.
                captionObject.zoomRestShowRect();
                captionObject.mScale = ratio;
                break;

            case MO_ANIMATION_TYPE_FADE:
                // Fade alpha equals the ratio, rising from 0 to 1.
                captionObject.setFadeAlpha(ratio);
                break;

            case MO_ANIMATION_TYPE_MOVE:
                captionObject.setShowRectF(captionObject.mOriginRectF);
                PointF pointStart = animation.getPushStartPointF();

                if (pointStart != null) {

                    PointF pointEnd = new PointF(captionObject.mOriginRectF.centerX(), captionObject.mOriginRectF.centerY());

                    String log = "start :" + pointStart.toString() + ", end :" + pointEnd.toString();

                    // Offset from the resting center back to the push start point, shrunk by (1 -
                    // ratio) so the caption slides in; a start of (100, 0), a center of (300, 0)
                    // and a ratio of 0.25 give x = -200 * 0.75 = -150.
                    float distance_x = pointStart.x - pointEnd.x;
                    float distance_y = pointStart.y - pointEnd.y;

                    distance_x *= (1 - ratio);
                    distance_y *= (1 - ratio);

                    String action = " translate x :" + distance_x + ", y :" + distance_y;

                    captionObject.setTranslatePoint(new PointF(distance_x, distance_y));
                }

                break;

            case MO_ANIMATION_TYPE_EXPAND:
                // wipe
                float leftRightWipeWidth = originRectF.right - originRectF.left;
                float leftRightWipeLeft = originRectF.left;
                // The wipe rectangle keeps the right edge and moves its left edge across by width
                // * ratio; left 50, right 250 and ratio 0.5 give a rectangle from 150 to 250.
                leftRightWipeLeft += leftRightWipeWidth * ratio;
                RectF leftRightWipeRectF = new RectF(leftRightWipeLeft, originRectF.top, originRectF.right,
                        originRectF.bottom);

                captionObject.setExpandXfermodeRectF(leftRightWipeRectF);
                break;
        }
    }

    private void drawKeyframe(FCanvas canvas, long playTime) {
        if (captionView == null) {
            captionView = new CaptionView(captionObject);
        }

        // Keyframes take priority; the timed in and out animations run only when this list is null
        // or empty, or when interpolation returns null.
        List<EAnimationObject> animationObjectList = captionObject.getAnimationObjectList();

        //当前动画关键帧
        if (animationObjectList != null && !animationObjectList.isEmpty()) {
            //动画插值获取当前参数
            EAnimationParameter curParam = MediaTransformUtils.interpolateParameter(animationObjectList,
                    playTime - captionObject.mStartTimeline);
            if (curParam == null) {
                drawFrame(canvas, playTime);
                return;
            }
            float originScale = captionObject.getOriginScale();
            // Divides out the original scale to recover the base font size, then applies the
            // keyframe scale; font 40, origin scale 2 and keyframe scale 1.5 give 30.
            float fontsize = captionObject.mFontSize / originScale;
            captionObject.mRotateCaption = curParam.getRotate();
            float scale = curParam.getScale();
            captionObject.setShowRectF(scale, curParam.getCenter());
            captionObject.mFontSize = fontsize * scale;
            //重画
            // The bitmap is handed over after this redraw, so the frame shows what this call
            // rendered.
            redrawCaptionView();
            canvas.drawBitmap(bitmap);
        } else {
            drawFrame(canvas, playTime);
        }
    }

    /**
     * Erases to transparent first so pixels from the previous frame do not show through; does
     * nothing until captionView exists.
     */
    private void redrawCaptionView() {
        if (captionView != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            captionView.draw(this.canvas);
        }
    }

    private void applyOutAnimation(final long curPlaytime, final long timelineEndTime) {
        if (copyObject == null) {
            return;
        }

        final float outDuration = animation.getOutDuration();
        // The out-animation starts outDuration before the timeline end; the ratio runs from 0
        // there to 1 at the end, and a zero duration jumps straight to 1.
        final float startTime = timelineEndTime - outDuration;
        final float ratio = outDuration > 0 ? (float) (curPlaytime - startTime) / outDuration : 1f;
        final RectF originRectF = captionObject.mOriginRectF;

        ECaptionAnimation.ECaptionAnimationType type = animation.getAnimationTypeOut();
        if (type == null) {
            return;
        }
        switch (type) {
            case MO_ANIMATION_TYPE_EXPAND:
                float leftRightWipeWidth = originRectF.right - originRectF.left;
                // The left edge starts at the right edge and moves left by width * ratio, so the
                // rectangle widens toward the left; width 200 and ratio 0.25 give a 50-wide
                // rectangle at the right.
                float leftRightWipeLeft = originRectF.right - leftRightWipeWidth * ratio;

                RectF leftRightWipeRectF = new RectF(leftRightWipeLeft, originRectF.top, originRectF.right,
                        originRectF.bottom);


                captionObject.setExpandXfermodeRectF(leftRightWipeRectF);
                break;

            case MO_ANIMATION_TYPE_FADE:
                float fadeAlpha = 1 - ratio;
                captionObject.setFadeAlpha(fadeAlpha);

                break;

            case MO_ANIMATION_TYPE_MOVE:
                captionObject.setShowRectF(captionObject.mOriginRectF);
                PointF pointEnd = animation.getPushEndPointF();

                if (pointEnd != null) {
                    PointF pointStart = new PointF(captionObject.mOriginRectF.centerX(), captionObject.mOriginRectF.centerY());

                    String log = "start :" + pointStart.toString() + ", end :" + pointEnd.toString();

                    // Offset from the resting center toward the push end point, growing with the
                    // ratio so the caption slides out; a center of (300, 0), an end of (500, 0)
                    // and a ratio of 0.5 give x = 100.
                    float distance_x = pointEnd.x - pointStart.x;
                    float distance_y = pointEnd.y - pointStart.y;

                    distance_x *= ratio;
                    distance_y *= ratio;

                    String action = " translate x :" + distance_x + ", y :" + distance_y;

                    captionObject.setTranslatePoint(new PointF(distance_x, distance_y));
                }

                break;

            case MO_ANIMATION_TYPE_ZOOM:
                captionObject.zoomRestShowRect();

                // Scale falls from 1 to 0 as the out-animation completes.
                captionObject.mScale = 1 - ratio;
                break;
        }
    }


    private void drawFrame(FCanvas canvas, long playTime) {
        long start = System.currentTimeMillis();

        long timelineStartTime = captionObject.mStartTimeline;
        long timelineEndTime = captionObject.mEndTimeline;

        // Half the timeline length caps both durations so the in and out windows cannot overlap,
        // and the cap is written back into the animation; start 1000 and end 3000 give half 1000,
        // so an in-duration of 1500 becomes 1000. A length of 0 or 1 gives half 0, and the frame
        // returns without drawing.
        long half = (timelineEndTime - timelineStartTime) / 2;
        if (0 == half) return;

        if (animation != null) {
            long inDuration = animation.getInDuration();
            if (inDuration > half) {
                animation.setInDuration(half);
                inDuration = half;
            }
            long outDuration = animation.getOutDuration();
            if (outDuration > half) {
                animation.setOutDuration(half);
                outDuration = half;
            }
            // The in-window is checked first, so it wins at the instant where the two clamped
            // windows can meet.
            if (playTime >= timelineStartTime && playTime <= timelineStartTime + inDuration) {
                //inAnim
                captionObject.isAnim = true;
                applyInAnimation(playTime, timelineStartTime);
                redrawCaptionView();
            } else if (playTime <= timelineEndTime && playTime >= timelineEndTime - outDuration) {
                //outAnim
                captionObject.isAnim = true;
                applyOutAnimation(playTime, timelineEndTime);
                redrawCaptionView();
            } else {
                //nonAnim
                if (captionObject.isAnim || !wasCleared) {
                    redrawCaptionView();
                    wasCleared = true;
                }
                captionObject.isAnim = false;
            }
        } else {
            if (!wasCleared) {
                redrawCaptionView();
                wasCleared = true;
            }
            captionObject.isAnim = false;
        }
        // 2. draw
        canvas.drawBitmap(bitmap);

        // After the bitmap is handed over, the caption is reset from the snapshot, which undoes
        // this frame's animation changes so each frame starts from the resting state.
        String log = "bitmap result " + bitmap.toString();

        // 3. restore parameters
        captionObject.reset(copyObject);

        long end = System.currentTimeMillis();

        String time = (end - start) + " time cost";
    }

    /**
     * copyObject and the animation are refreshed by onSizeChange and by this method.
     */
    public void setCaptionObject(ECaptionObject captionObject) {
        this.captionObject = captionObject;
        animation = captionObject.mImageAnim;
        // Swapping the caption rebuilds the view and clears wasCleared so the next static frame is
        // repainted.
        captionView = null;
        copyObject = captionObject.simpleCopy();
        wasCleared = false;
    }

    @Override
    public void onDrawFrame(FCanvas canvas, long time, long start, long end) {

        // In edit mode the bitmap is only erased and nothing is handed to the canvas this frame.
        if (captionObject.isEdit()) {
            clearBitmap();
        } else {
            drawKeyframe(canvas, time);
        }
    }

    @Override
    public void onInit(Context context) {
        captionObject.context = context;
    }

    @Override
    public void onRelease() {
        // Recycling frees the pixel memory, and setting the field to null makes clearBitmap skip
        // it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSizeChange(int width, int height) {
        // The first call allocates the bitmap and canvas and picks up the animation; later calls
        // replace them at the new size and force a repaint of the static state.
        if (canvas == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            animation = captionObject.mImageAnim;

            String log = "bitmap create " + bitmap.toString();
        } else {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            wasCleared = false;
        }
        // The parent size is set before the snapshot so that restoring from copyObject keeps the
        // new size.
        captionObject.setParentSize(width, height);

        copyObject = captionObject.simpleCopy();
    }

    @Override
    public Bitmap getSnapshot(long engineRenderTime, long timelineTime, long layerRenderTime) {
        // Delegates to CanvasSnapshot with this drawer and the three render times.
        return CanvasSnapshot.take(this, engineRenderTime, timelineTime, layerRenderTime);
    }
}
