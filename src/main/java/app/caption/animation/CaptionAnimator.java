/*
 * Turns a caption word's CaptionAnimation into a timeline of IAnim segments (an optional entry, a
 * steady part, an optional exit) and stores it on the WordInfo. It then samples that timeline at a
 * playback position to drive the drawing rectangle, or to write corner points, angle and scale
 * back to the caption. setAnimations or initAnimations must run first, since they build the list
 * and record currentInfo, which onProgress and applyCurrentFrame read. Pixel rectangles come from
 * multiplying the caption's normalized show rectangle by canvasSize, and sampled frames are
 * divided back by it before drawing, so both conversions depend on the current canvasSize.
 */
package app.caption.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.model.IAnim;
import com.cylerix.model.IFrameParam;
import com.cylerix.model.WordInfo;
import com.cylerix.view.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

import app.media.EditorUtils;

/**
 *
 *  字幕动画处理类
 *
 */

public class CaptionAnimator {
    static {
        EditorUtils.secondsToMillis(2.0f);
    }

    /**
     * Receives each sampled frame in drawAnimFrame and the corner points in applyCurrentFrame;
     * setDrawRect can replace it.
     */
    public CaptionDrawRect drawRect;
    /**
     * Caption recorded by setAnimations and read by onProgress and applyCurrentFrame; release
     * clears it, after which both do nothing.
     */
    public WordInfo currentInfo;
    /**
     * Pixel size used to turn normalized 0..1 coordinates into pixels and back; a zero width or
     * height makes the divisions produce infinite or NaN coordinates.
     */
    public Size canvasSize = new Size(0, 0);
    /**
     * Scratch matrix reused by getFrameParam; it is reset before each use so rotations from
     * earlier calls do not accumulate.
     */
    public Matrix transformMatrix = new Matrix();

    public CaptionAnimator(int canvasWidth, int canvasHeigh, CaptionDrawRect drawRect) {
        canvasSize.setSize(canvasWidth, canvasHeigh);
        this.drawRect = drawRect;
    }

    // 给字幕设置动画
    public void addAnimations(int rotation, Rect animBounding, CaptionAnimation animation, int totalDuration, WordInfo wordInfo, List<IAnim> src) {
        // With no animation nothing is appended, so buildAnimations stores an empty list and
        // getFrameParam falls back to the word's own points, angle and scale.
        if (animation == null) {
            return;
        }

        long inDuration = 0;
        long outDuration = 0;
        // Fade keeps its durations in separate fields, so both in and out lengths are read from
        // the fade getters. Each length is keyed on its own type.
        if (animation.getInType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            inDuration = animation.getFadeIn();
        } else {
            inDuration = animation.getInDuration();
        }
        if (animation.getOutType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            outDuration = animation.getFadeOut();
        } else {
            outDuration = animation.getOutDuration();
        }
        // Starts as the unrotated bounding box and is replaced by the pixel show rectangle only
        // when an entry segment is added; the steady segment uses whichever one results.
        RectF animRect = new RectF(animBounding);
        float scale = wordInfo.getDisf();
        int normalStart = wordInfo.getStart();
        // The entry segment runs from the word start for inDuration: start 1000 and inDuration 500
        // give 1000 to 1500, and the steady segment then begins at 1500.
        if (inDuration > 0 && animation.getInType() != null) {
            int inEnd = (int) (normalStart + inDuration);
            RectF r = wordInfo.getCaptionObject().mShowRectF;
            // Scales the normalized show rectangle to pixels, e.g. a left of 0.1 on a 1080-wide
            // canvas becomes 108.
            animRect = new RectF(
                    r.left * canvasSize.getWidth(), r.top * canvasSize.getHeight(),
                    r.right * canvasSize.getWidth(), r.bottom * canvasSize.getHeight()
            );
            IAnim inAnim = createTransitionAnim(rotation, scale, animation, animation.getInType(), true, animRect, normalStart, inEnd);
            src.add(inAnim);
            normalStart = inEnd;
        }

        IAnim normalAnim = createAnim(rotation);
        normalAnim.setScale(scale, scale);
        // Any non-null exit type trims the steady segment by outDuration: end 4000 and outDuration
        // 300 stop it at 3700, where the exit segment starts; with outDuration 0 it still runs to
        // the end.
        if (animation.getOutType() != null) {
            normalAnim.setTimelineRange(normalStart, (int) (wordInfo.getEnd() - outDuration));
        } else {
            normalAnim.setTimelineRange(normalStart, wordInfo.getEnd());
        }
        normalAnim.setShowRectangle(animRect, animRect);
        src.add(normalAnim);
        // The exit segment fills the last outDuration before the word end and is built from a
        // fresh pixel copy of the show rectangle.
        if (outDuration > 0 && animation.getOutType() != null) {
            int normalEnd = wordInfo.getEnd();
            int outStart = (int) (normalEnd - outDuration);
            RectF r = wordInfo.getCaptionObject().mShowRectF;
            RectF outAnimRect = new RectF(
                    r.left * canvasSize.getWidth(), r.top * canvasSize.getHeight(),
                    r.right * canvasSize.getWidth(), r.bottom * canvasSize.getHeight()
            );
            IAnim outAnim = createTransitionAnim(rotation, scale, animation, animation.getOutType(), false, outAnimRect, outStart, normalEnd);
            src.add(outAnim);
        }
    }

    public void buildAnimations(WordInfo wordInfo) {
        CaptionAnimation animation = wordInfo.getCaptionAnimation();
        int totalDuration = wordInfo.getEnd() - wordInfo.getStart();
        ArrayList<IAnim> animList = new ArrayList<>();
        int rotation = (int) wordInfo.getRotateAngle();
        // getBoundingRect reads index 2, so the word's point list needs at least three points; its
        // result is used only when no entry segment replaces it.
        addAnimations(rotation, getBoundingRect(rotation, wordInfo.getListPointF()), animation, totalDuration, wordInfo, animList);
        wordInfo.setAnimList(animList);
    }

    public void release() {
        currentInfo = null;
    }

    // 初始化动画旋转角度
    public final IAnim createAnim(int rotation) {
        // Each segment gets the same angle at both ends, so the rotation stays constant through
        // it.
        IAnim animation = new IAnim();
        animation.setShowAngle(rotation, rotation);
        return animation;
    }

    /**
     * 图片变化｜缩放
     */
    public final RectF scaleRect(RectF start, float zoom) {
        // Scales about the centre; a negative zoom returns an unchanged copy.
        if (zoom >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom, start.centerX(), start.centerY());
            RectF dst = new RectF();
            matrix.mapRect(dst, start);
            final float width = dst.width();
            final float height = dst.height();
            final float minValue = 1.6f;
            // Keeps each side at least 1.6 px, growing from the left and top edges: zoom 0 on a
            // 200x100 rect centred at (100,50) collapses to that point and is widened to
            // (100,50,101.6,51.6).
            if (width < minValue || height < minValue) {
                dst.set(dst.left, dst.top, dst.left + Math.max(minValue, width), dst.top + Math.max(minValue, height));
            }
            return dst;
        }
        return new RectF(start);
    }

    /**
     * 图片移动
     */
    public final RectF moveRect(RectF start, PointF rSource) {
        // rSource is a normalized centre, and only the position changes while the size is kept:
        // (0.5,0.5) on a 1080x1920 canvas moves a 200x100 rect to (440,910,640,1010). A null point
        // gives a copy.
        if (rSource != null) {
            final float width = start.width();
            final float height = start.height();
            float centerX = rSource.x * canvasSize.getWidth();
            float centerY = rSource.y * canvasSize.getHeight();
            return new RectF(centerX - (width / 2f), centerY - (height / 2f), centerX + (width / 2f), centerY + (height / 2f));
        }
        return new RectF(start);
    }

    // 创建入场或出场动画
    public final IAnim createTransitionAnim(int rotation, float scale, CaptionAnimation animation, CaptionAnimation.CaptionAnimationType animType, boolean in, RectF r, int start, int end) {
        IAnim transitionAnim = createAnim(rotation);
        transitionAnim.setTimelineRange(start, end);
        transitionAnim.setScale(scale, scale);
        // A zoom entry grows from the zoomIn-scaled rectangle to r while the scale goes from 0 to
        // scale; a zoom exit mirrors this toward the zoomOut rectangle.
        if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (in) {
                RectF startRect = scaleRect(r, animation.getZoomIn());
                transitionAnim.setShowRectangle(startRect, r);
                transitionAnim.setScale(0.0f, scale);
            } else {
                RectF endRect = scaleRect(r, animation.getZoomOut());
                transitionAnim.setScale(scale, 0.0f);
                transitionAnim.setShowRectangle(r, endRect);
            }
        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (in) {
                PointF pStart = animation.getPushStartPoint();
                // Without a push point the start is r's own normalized centre, so moveRect returns
                // r and the segment does not move.
                if (pStart == null) {
                    pStart = new PointF(r.centerX() / canvasSize.getWidth(), r.centerY() / canvasSize.getHeight());
                }
                RectF startRect = moveRect(r, pStart);
                transitionAnim.setShowRectangle(startRect, r);
            } else {
                PointF pEnd = animation.getPushEndPoint();
                if (pEnd == null) {
                    pEnd = new PointF(r.centerX() / canvasSize.getWidth(), r.centerY() / canvasSize.getHeight());
                }
                RectF endRect = moveRect(r, pEnd);
                transitionAnim.setShowRectangle(r, endRect);
            }
        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            // Expand, fade and any other type keep the rectangle fixed; only timing, angle and
            // scale are set.
            transitionAnim.setShowRectangle(r, r);
        } else if (animType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            transitionAnim.setShowRectangle(r, r);
        } else {
            transitionAnim.setShowRectangle(r, r);
        }
        return transitionAnim;
    }

    public final void drawAnimFrame(WordInfo wordInfo, int progress) {
        if (wordInfo == null) return;
        List<IAnim> list = wordInfo.getAnimList();
        // Draws from the first segment whose half-open range [from, to) contains progress, then
        // stops; a progress equal to the last segment's end matches none and draws nothing.
        if (list != null && list.size() != 0) {
            int count = list.size();

            for (int i = 0; i < count; ++i) {
                IAnim animation = list.get(i);
                if (animation.getLineFrom() <= progress && progress < animation.getLineTo()) {
                    // Fraction of the way through the segment: from 1000, progress 1250 and a
                    // duration of 500 give 0.5.
                    float factor = (progress - animation.getLineFrom() + 0.0F) / animation.getDuration();
                    RectF dst = animation.getCurrentRect(factor);
                    // The frame is divided back to normalized coordinates, so drawFrame receives a
                    // normalized centre.
                    RectF rectF = new RectF(
                            dst.left / canvasSize.getWidth(), dst.top / canvasSize.getHeight(),
                            dst.right / canvasSize.getWidth(), dst.bottom / canvasSize.getHeight()
                    );
                    float angle = animation.getCurrentAngle(factor);
                    float scale = animation.getScale(factor);
                    Log.d("UIAnimHandler", "from = " + animation.getLineFrom() + ", progress = " + progress
                            + ", to = " + animation.getLineTo());
                    Log.d("UIAnimHandler", "dst - " + rectF.toString() + ", scale : " + scale + ", angle : " + angle);
                    drawRect.drawFrame(scale, angle, new PointF(rectF.centerX(), rectF.centerY()));
                    break;
                }
            }
        }
    }

    /**
     * 将指定进度的帧参数写回字幕
     */
    public final void applyFrameParam(WordInfo info, int position) {
        IFrameParam param = getFrameParam(info, position);
        if (null != param) {
            List<PointF> list = param.getList();
            // Needs at least four corners; with fewer the caption is left unchanged.
            if (null != list && list.size() > 3) {
                PointF p0 = list.get(0);
                PointF p2 = list.get(2);
                PointF p1 = list.get(1);
                PointF p3 = list.get(3);
                float x1 = Math.min(Math.min(p0.x, p2.x), Math.min(p1.x, p3.x));
                float y1 = Math.min(Math.min(p0.y, p2.y), Math.min(p1.y, p3.y));
                float x2 = Math.max(Math.max(p0.x, p2.x), Math.max(p1.x, p3.x));
                float y2 = Math.max(Math.max(p0.y, p2.y), Math.max(p1.y, p3.y));
                RectF boundBeforeRotate = new RectF(
                        x1 / canvasSize.getWidth(), y1 / canvasSize.getHeight(),
                        x2 / canvasSize.getWidth(), y2 / canvasSize.getHeight()
                );
                info.setRotateAngle(param.getAngle());
                float scale = param.getScale();
                // The scale is floored at 0.25, so a zoom frame sampled near scale 0 still writes
                // 0.25.
                if (scale < 0.25f) scale = 0.25f;
                info.getCaptionObject().setScale(scale);
                info.getCaptionObject().setCornerPoints(list);
            }
        }
    }

    /**
     * 指定进度时的四角坐标、角度和缩放
     */
    public final IFrameParam getFrameParam(WordInfo wordInfo, int progress) {
        if (wordInfo == null) {
            return null;
        }

        List<IAnim> list = wordInfo.getAnimList();
        // A null or empty list returns the word's own points, angle and scale with factor 1; a
        // list with no segment covering progress returns null.
        if (list != null && list.size() != 0) {
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                IAnim animation = list.get(i);
                if (animation.getLineFrom() <= progress && progress < animation.getLineTo()) {
                    float factor = (progress - animation.getLineFrom() + 0.0F) / animation.getDuration();
                    RectF dst = animation.getCurrentRect(factor);
                    float angle = animation.getCurrentAngle(factor);
                    // 还原出四个角的坐标点
                    transformMatrix.reset();
                    transformMatrix.postRotate(angle, dst.centerX(), dst.centerY());
                    float[] dstFloat = new float[8];
                    // Corners in the order left-top, left-bottom, right-bottom, right-top, rotated
                    // by the sampled angle about the rectangle's centre.
                    float[] chara = new float[]{
                            dst.left, dst.top,
                            dst.left, dst.bottom,
                            dst.right, dst.bottom,
                            dst.right, dst.top
                    };
                    transformMatrix.mapPoints(dstFloat, chara);
                    List<PointF> pList = new ArrayList<>();
                    pList.add(new PointF(dstFloat[0], dstFloat[1]));
                    pList.add(new PointF(dstFloat[2], dstFloat[3]));
                    pList.add(new PointF(dstFloat[4], dstFloat[5]));
                    pList.add(new PointF(dstFloat[6], dstFloat[7]));
                    return new IFrameParam(factor, pList, angle, animation.getScale(factor));
                }
            }
        } else {
            return new IFrameParam(1.0f, wordInfo.getListPointF(), wordInfo.getRotateAngle(), wordInfo.getDisf());
        }
        return null;
    }

    /**
     * @return 获取到的最小的包围盒矩形
     */
    public final Rect getBoundingRect(int angle, List<PointF> pointFList) {
        // Treats corners 0 and 2 as opposite corners, and their midpoint as the centre.
        PointF p0 = pointFList.get(0);
        PointF p2 = pointFList.get(2);
        float centerX = (p0.x + p2.x) / 2.0f;
        float centerY = (p0.y + p2.y) / 2.0f;
        Matrix matrix = new Matrix();
        // Rotating by -angle undoes the caption's rotation to give the unrotated box; with angle 0
        // it is just p0 to p2, and the int casts truncate toward zero.
        matrix.postRotate(-angle, centerX, centerY);
        float[] corner0 = new float[]{p0.x, p0.y};
        float[] corner2 = new float[]{p2.x, p2.y};
        float[] dst = new float[2];
        float[] dst2 = new float[2];
        matrix.mapPoints(dst, corner0);
        matrix.mapPoints(dst2, corner2);
        return new Rect(
                (int) dst[0],
                (int) dst[1],
                (int) dst2[0],
                (int) dst2[1]
        );
    }

    // 初始化动画
    public void initAnimations(WordInfo wordInfo) {
        if (wordInfo == null) {
            return;
        }
        List<PointF> pointFList = wordInfo.getListPointF();
        CaptionAnimation animation = wordInfo.getCaptionAnimation();
        // Building is skipped when points are missing or there is no animation, which leaves any
        // earlier list and currentInfo in place.
        if (null != pointFList && pointFList.size() > 0 && animation != null) {
            setAnimations(wordInfo, pointFList, animation);
        }
    }

    // 初始化动画并记录当前字幕
    public void setAnimations(WordInfo wordInfo, List<PointF> pointFList, CaptionAnimation animation) {
        int totalDuration = wordInfo.getEnd() - wordInfo.getStart();
        int rotation = (int) wordInfo.getRotateAngle();
        ArrayList<IAnim> animList = new ArrayList<>();
        addAnimations(rotation, getBoundingRect(rotation, pointFList), animation, totalDuration, wordInfo, animList);
        wordInfo.setAnimList(animList);
        // Recording the word here is what lets onProgress and applyCurrentFrame act on it.
        currentInfo = wordInfo;
    }

    // 应用动画中间时刻的字幕位置
    public void applyCurrentFrame() {
        if (currentInfo == null || currentInfo.getCaptionAnimation() == null) {
            return;
        }
        // Samples the midpoint: start 1000 and end 4000 give 2500, which falls in the steady
        // segment unless the entry or exit covers it.
        int position = (currentInfo.getStart() + currentInfo.getEnd()) / 2;
        IFrameParam param = getFrameParam(currentInfo, position);
        if (param != null) {
            // drawRect takes the corners first and its list is copied back; applyFrameParam then
            // samples the same position again to write angle, scale and corners.
            drawRect.setListPointF(param.getList());
            currentInfo.setList(drawRect.getList());
        }
        applyFrameParam(currentInfo, position);
    }

    public void setDrawRect(CaptionDrawRect drawRect) {
        this.drawRect = drawRect;
    }

    public void onProgress(int progress) {
        // Inclusive at both ends, unlike the half-open segment ranges.
        if (currentInfo != null && currentInfo.getStart() <= progress && progress <= currentInfo.getEnd()) {
            drawAnimFrame(currentInfo, progress);
        }
    }

    public void onPlayStateChanged(boolean isPlaying) {

    }

    public void setCanvasSize(int videoWidth, int videoHeight) {
        // Lists built earlier keep the pixel rectangles computed with the old size.
        canvasSize.setSize(videoWidth, videoHeight);
    }
}
