/*
 * Binds one caption word (WordInfo) to a timeline item. The constructor and restore() read the
 * level and the start/end from the word, and apply() writes edits back. apply() first remaps
 * keyframes with updateKeyFrame against the word's old range. It then stores the new range and
 * level, rebuilds the caption animation sized by mOutputSize, and sends the caption object to
 * VirtualVideo. mOutputSize is 0×0 until setWidthHeight is called, and the geometry helpers scale
 * or divide by it.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.function.subtitle.helper.CaptionAnimHandler;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.IAnim;
import com.cylerix.model.WordInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.editor.log.UiLogger;
import app.caption.animation.CaptionAnimator;
import app.editor.controller.KeyframeHandler;
import app.media.EditorUtils;
import app.media.ScreenConfig;

public class TimeDataWord extends TimeDataInfo<WordInfo> {

    public static final boolean isCanOutVideo = true;

    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;
    /**
     * Output frame size in pixels, read by animText, both createRect overloads and fixRectF. While
     * it is 0×0, fixRectF divides by zero, and point-based rects are centered on the origin.
     */
    private Size mOutputSize = new Size(0, 0);

    private WordInfo mWordInfo;

    public TimeDataWord(Context context, WordInfo wordInfo, String name, int index) {
        super(context);
        if (wordInfo != null && this.mWordInfo != null) {
            wordInfo.setAddTime(this.mWordInfo.getAddTime());
        }
        mWordInfo = wordInfo;
        mId = mWordInfo.getId();
        mName = name;
        mColor = ScreenConfig.textColor;
        // Duration in milliseconds, truncated to int. restore() below then copies the word's level
        // and start/end, so a new item appears exactly where the word is stored.
        mTime = (int) (mWordInfo.getEnd() - mWordInfo.getStart());
        mIndex = index;
        mType = 30;
        restore();
    }

    /**
     * Used by clone(). It copies the base fields, timeline range, video references and output
     * size, but keeps a reference to the same WordInfo object. Anything applied through the clone
     * therefore also changes the word seen by the source item.
     */
    private TimeDataWord(TimeDataWord mData) {
        super(mData.mContext);
        this.mId = mData.mId;
        this.mColor = mData.mColor;
        this.mName = mData.mName;
        mBitmap = mData.mBitmap;
        mTime = mData.mTime;
        mIndex = mData.mIndex;
        mType = mData.mType;
        mLevel = mData.mLevel;
        setTimeLine(mData.getTimelineStart(), mData.getTimelineEnd());
        setVirtualVideoView(mData.mVirtualVideo, mData.mVirtualVideoView);
        if (mData.mWordInfo != null && mWordInfo != null)
            mData.mWordInfo.setAddTime(mWordInfo.getAddTime());

        mWordInfo = mData.mWordInfo;

        setWidthHeight(mData.mOutputSize.getWidth(), mData.mOutputSize.getHeight());
    }


    public void setWidthHeight(int outputWidth, int outputHeight) {
        mOutputSize.setSize(outputWidth, outputHeight);
    }

    public WordInfo getWordInfo() {
        return mWordInfo;
    }

    /**
     * Only runs when the word has a caption animation. It first replaces the caption's animation
     * object list with an empty list, so any keyframes stored there are discarded. It then takes
     * the in/out animation type from the current show rect and duration, and rebuilds the
     * animations with CaptionAnimator at the output size.
     */
    private void animText(WordInfo wordInfo) {
        if (wordInfo == null || wordInfo.getCaptionAnimation() == null)
            return;

        wordInfo.getCaptionObject().setAnimationObjectList(new ArrayList<>());
        RectF oldBorder = new RectF(wordInfo.getCaptionObject().getShowRect());
        wordInfo.setAnimType(CaptionAnimHandler.createAnimation(wordInfo.getDuration(), oldBorder, wordInfo.getInID(), wordInfo.getOutID()), wordInfo.getInID(), wordInfo.getOutID());
        CaptionAnimator animator = new CaptionAnimator(mOutputSize.getWidth(), mOutputSize.getHeight(), null);
        animator.buildAnimations(wordInfo);
    }

    /**
     * Builds an IAnim over [showStartTime, showEndTime] with a fixed angle and a uniform scale of
     * alpha. Zoom and move types animate the show rectangle between oldBorder and a derived rect.
     * Every other type keeps the rectangle unchanged.
     */
    private IAnim createSeoByAnimParam(int angle, float alpha, CaptionAnimation captionAnimation, CaptionAnimation.CaptionAnimationType type, boolean isIn, RectF oldBorder, int showStartTime, int showEndTime) {
        IAnim seo = createBaseSEO(angle);
        seo.setTimelineRange(showStartTime, showEndTime);
        seo.setScale(alpha, alpha);

        if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (isIn) {
                // Zoom in grows from oldBorder scaled by the zoom-in factor back to oldBorder,
                // while the scale rises from 0 to alpha. Zoom out mirrors this.
                seo.setShowRectangle(createRect(oldBorder, captionAnimation.getZoomIn()), oldBorder);
                seo.setScale(0, alpha);
            } else {
                seo.setScale(alpha, 0);
                seo.setShowRectangle(oldBorder, createRect(oldBorder, captionAnimation.getZoomOut()));
            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isIn) {
                PointF SRCPointf = captionAnimation.getPushStartPoint();
                if (SRCPointf == null)
                    SRCPointf = new PointF(oldBorder.centerX() / mOutputSize.getWidth(), oldBorder.centerY() / mOutputSize.getHeight());

                RectF srcBorder = createRect(oldBorder, SRCPointf);
                seo.setShowRectangle(srcBorder, oldBorder);
            } else {
                PointF DSTPointF = captionAnimation.getPushEndPoint();
                if (DSTPointF == null)
                    DSTPointF = new PointF(oldBorder.centerX() / mOutputSize.getWidth(), oldBorder.centerY() / mOutputSize.getHeight());

                RectF dstBorder = createRect(oldBorder, DSTPointF);
                seo.setShowRectangle(oldBorder, dstBorder);

            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            seo.setShowRectangle(oldBorder, oldBorder);
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            seo.setShowRectangle(oldBorder, oldBorder);
        } else {
            seo.setShowRectangle(oldBorder, oldBorder);
        }

        return seo;
    }

    private IAnim createBaseSEO(int angle) {
        IAnim seo = new IAnim();
        seo.setShowAngle(angle, angle);
        return seo;
    }

    // Centers a rect of the same size on the given point, given as a fraction of the output size
    private RectF createRect(RectF oldBorder, PointF PointF) {
        // The point is a fraction of the output size. For example, a 200×100 border, point (0.5,
        // 0.5) and a 1000×800 output give center (500, 400) and rect (400, 350, 600, 450).
        if (PointF != null) {
            float width = oldBorder.width();
            float height = oldBorder.height();
            float horizontalCenterX = PointF.x * mOutputSize.getWidth();
            float horizontalCenterY = PointF.y * mOutputSize.getHeight();

            float left = horizontalCenterX - width / 2;
            float top = horizontalCenterY - height / 2;
            float right = left + width;
            float bottom = top + height;

            return new RectF(left, top, right, bottom);
        } else {
            RectF centerRect = new RectF(oldBorder);


            return centerRect;
        }
    }

    /**
     * Converts a pixel rect to fractions of the output size. For example, (100, 80, 300, 160) on
     * 1000×800 becomes (0.1, 0.1, 0.3, 0.2).
     */
    private RectF fixRectF(RectF rectF) {
        return new RectF(rectF.left / mOutputSize.getWidth(), rectF.top / mOutputSize.getHeight(), rectF.right / mOutputSize.getWidth(), rectF.bottom / mOutputSize.getHeight());
    }

    // Scales the rect around its center, keeping at least 1.6 in width and height
    private RectF createRect(RectF oldBorder, float alpha) {
        // A negative factor returns an unscaled copy of the border.
        if (alpha >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(alpha, alpha, oldBorder.centerX(), oldBorder.centerY());
            RectF rectF = new RectF();
            matrix.mapRect(rectF, oldBorder);
            float w = rectF.width();
            float h = rectF.height();
            if (w < 1.6F || h < 1.6F) {
                // The minimum is enforced by extending right and bottom from left/top, so a tiny
                // rect stops being centered. A 100×50 border scaled by 0 collapses to its center
                // point and becomes a 1.6×1.6 rect with that point as its top-left.
                rectF.set(rectF.left, rectF.top, rectF.left + Math.max(1.6F, w), rectF.top + Math.max(1.6F, h));
            }

            return rectF;
        } else {
            RectF centerRect = new RectF(oldBorder);

            return centerRect;
        }
    }

    @Override
    public boolean onCopy(int screen) {
        // The duplicate is a new WordInfo built from the current one, with a fresh id and level 0.
        // It is placed at the listener's scroll position and keeps the same duration.
        WordInfo wordInfo = new WordInfo(mWordInfo);
        wordInfo.setId(EditorUtils.millisSuffix());
        wordInfo.setLevel(0);
        try {
            long start = mListener.getScrollPosition(false);
            long end = start + mWordInfo.getDuration();
            // A zero or negative duration cancels the copy and returns false.
            if (end <= start)
                return false;

            wordInfo.setTimelineRange(start, end);
            mVirtualVideo.updateCaption(wordInfo.getCaptionObject());
        } catch (Exception e) {
            // Exceptions while placing the copy are only printed. The copy is still scrolled to
            // and true is returned.
            e.printStackTrace();
        }

        mListener.scrollToItem(wordInfo, true);
        return true;
    }

    @Override
    public void apply(boolean mLevelChanged) {
        // Must run before setTimelineRange below, because updateKeyFrame measures the shift
        // against the word's old start and end. It returns true when keyframes were remapped.
        boolean timelineChanged = updateKeyFrame(mWordInfo, EditorUtils.millisToSeconds(getTimelineStart()), EditorUtils.millisToSeconds(getTimelineEnd()));
        // An in or out animation ID of 5 or more also counts as a change, which enables scrolling
        // at the end of apply.
        timelineChanged = timelineChanged || mWordInfo.getInID() >= 5 || mWordInfo.getOutID() >= 5;
        if (mLevelChanged) {
            mWordInfo.setLevel(mLevel);
        }
        mWordInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        animText(mWordInfo);
        // Pushes the rebuilt caption object to the video so the preview reflects the new range,
        // level and animation.
        mVirtualVideo.updateCaption(mWordInfo.getCaptionObject());

        mListener.setScrollEnabled(timelineChanged);
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataWord(this);
    }

    @Override
    public int getOldStart() {
        // The word's stored start in milliseconds, truncated from long to int.
        return (int) mWordInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mWordInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Keyframe markers are drawn only on the selected item.
        if (mSelected) {
            drawFrame(canvas);
        }
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<AnimationObject> mAnimationObjs = mWordInfo.getCaptionObject().getAnimationObjectList();
        if (mAnimationObjs != null) {
            for (int i = 0; i < mAnimationObjs.size(); i++) {
                AnimationObject object = mAnimationObjs.get(i);
                // Only keyframes tagged as independent get a marker. The boundary keys that
                // updateKeyFrame adds are tagged non-independent, so they are skipped.
                if (object.getTag() == null || !((AnimationTagInfo) object.getTag()).isIndependence())
                    continue;

                long timelineStart = mWordInfo.getStart();
                // Keyframe times are seconds relative to the word start. If the displayed length
                // still equals the word's length (the item was dragged, not resized), markers
                // follow the displayed start. For example, with the word at 2000–5000 ms shown at
                // 3000–6000 ms, a key at 1.0 s is drawn at 4000 ms.
                if (mWordInfo.getEnd() - mWordInfo.getStart() == getTimelineEnd() - getTimelineStart()) {
                    timelineStart = getTimelineStart();
                }

                int millis = (int) (EditorUtils.secondsToMillis(object.getAtTime()) + timelineStart);
                drawKeyframeItem(canvas, millis, i);
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // With no current key rect (zero width), it reports whether time, taken relative to the
        // word start, hits an interior keyframe through judgeKey. Otherwise it reports whether
        // time is more than snapThreshold away from the time under the current key rect's center.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keyframes = mWordInfo.getCaptionObject().getAnimationObjectList();
            if (keyframes != null) {
                int location = (int) (time - mWordInfo.getStart());
                // The first and last entries are skipped, since they are the boundary keys.
                for (int i = 1; i < keyframes.size() - 1; i++) {
                    if (judgeKey(EditorUtils.secondsToMillis(keyframes.get(i).getAtTime()), location))
                        return true;
                }
            }
            return false;
        } else {
            int mLocation = calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(time - mLocation) > KeyframeHandler.snapThreshold;
        }
    }

    @Override
    public void setRealLevel(int level) {
        // Stamps the add time only once, when it is still zero, then stores the item's mLevel in
        // the word.
        if (mWordInfo.getAddTime() == 0) {
            mWordInfo.setAddTime(System.currentTimeMillis());
        }

        mWordInfo.setLevel(mLevel);
    }

    @Override
    public void restore() {
        // Reloads the level and timeline range from the word, undoing unapplied edits on the item.
        setLevel(mWordInfo.getLevel());
        setTimeLine((int) mWordInfo.getStart(), (int) mWordInfo.getEnd());
    }

    @Override
    public WordInfo getData() {
        return mWordInfo;
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    public void setVirtualVideoView(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView) {
        mVirtualVideoView = virtualVideoView;
        mVirtualVideo = virtualVideo;
    }

    /**
     * Rotates corner points 0 and 2 back by the word's rotation angle around their midpoint,
     * giving an axis-aligned rect. The corner point list must hold PointF values at indexes 0 and
     * 2.
     */
    private RectF textCalculation() {
        PointF beginPoint = (PointF) mWordInfo.getCaptionObject().getCornerPoints().get(0);
        PointF endPoint = (PointF) mWordInfo.getCaptionObject().getCornerPoints().get(2);

        Matrix matrix = new Matrix();
        matrix.postRotate(-(mWordInfo.getRotateAngle()), (endPoint.x + beginPoint.x) / 2, (endPoint.y + beginPoint.y) / 2);
        float[] rotateBeginPoint = new float[2];
        float[] rotateEndPoint = new float[2];
        matrix.mapPoints(rotateBeginPoint, new float[]{beginPoint.x, beginPoint.y});
        matrix.mapPoints(rotateEndPoint, new float[]{endPoint.x, endPoint.y});
        return new RectF(rotateBeginPoint[0], rotateBeginPoint[1], rotateEndPoint[0], rotateEndPoint[1]);
    }


    /**
     * timeStart and timeEnd are the new range in seconds. The word's start/end still hold the old
     * range in milliseconds. Keyframe times are shifted by how far the start moved, trimmed to the
     * new duration, and closed with boundary keys at 0 and at the duration. Returns false when
     * nothing was remapped.
     */
    public static boolean updateKeyFrame(WordInfo wordInfo, float timeStart, float timeEnd) {
        if (wordInfo == null)
            return false;

        List<AnimationObject> keys = wordInfo.getCaptionObject().getAnimationObjectList();
        if (keys == null || keys.size() <= 0)
            return false;

        float start = EditorUtils.longMillisToSeconds(wordInfo.getStart());
        float end = EditorUtils.longMillisToSeconds(wordInfo.getEnd());
        float lenOfStart = timeStart - start;
        float lenOfEnd = timeEnd - end;
        float length = EditorUtils.longMillisToSeconds(wordInfo.getEnd() - wordInfo.getStart());
        float duration = timeEnd - timeStart;
        BigDecimal bigDecimal1 = new BigDecimal(length);
        BigDecimal bigDecimal2 = new BigDecimal(duration);
        // Lengths equal to two decimal places mean the item was only moved. Relative key times
        // stay valid, so nothing is changed.
        if (bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() == bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())
            return false;

        List<AnimationObject> list = new ArrayList<>();

        // Only interior keys are shifted, and the key objects are modified in place. Going from
        // 1–4 s to 1.5–5 s gives a shift of 0.5 and a duration of 3.5, so a key at 2.8 s becomes
        // 2.3 s.
        for (int i = 1; i < keys.size() - 1; i++) {
            AnimationObject key = keys.get(i);
            float second = key.getAtTime() - lenOfStart;
            UiLogger.logLink("updateKeyFrame 1 " + second);
            key.setAtTime(second);
            // A key that lands at or past the new duration ends the loop, but its time has already
            // been rewritten. Keys shifted below zero are dropped.
            if (key.getAtTime() >= duration) {
                break;
            }

            if (key.getAtTime() >= 0) {
                UiLogger.logLink("updateKeyFrame 2 " + second);
                list.add(key);
            }
        }

        UiLogger.logLink("updateKeyFrame 3 " + list.size());
        if (list.size() == 1) {
            AnimationObject keyItem = list.get(0);
            if (!(keyItem.getTag() instanceof AnimationTagInfo) || !((AnimationTagInfo) keyItem.getTag()).isIndependence()) {
                // A lone surviving key that is not independent clears the whole keyframe list (set
                // to null).
                wordInfo.getCaptionObject().setAnimationObjectList(null);
                return true;
            }

            // A start key at 0 is added only when the lone key sits more than snapThreshold after
            // the start.
            if (keyItem.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                AnimationObject keyStart = new AnimationObject(0);
                keyStart.setTag(new AnimationTagInfo(1, false));
                keyStart.setRectPosition(keyItem.getRectPosition());
                keyStart.setRectPosition(keyItem.getRectPosition());
                list.add(keyStart);
            }
            if (keyItem.getAtTime() != duration) {
                AnimationObject keyEnd = new AnimationObject(duration);
                keyEnd.setTag(new AnimationTagInfo(1, false));
                keyEnd.setRectPosition(keyItem.getRectPosition());
                keyEnd.setRectPosition(keyItem.getRectPosition());
                list.add(keyEnd);
            }
            if (list.size() > 2) {
                // The comparator orders keys by time, so the added start and end keys land around
                // the lone key.
                Collections.sort(list, new Comparator<AnimationObject>() {
                    @Override
                    public int compare(AnimationObject o1, AnimationObject o2) {
                        if (o1 == null || o2 == null)
                            return 0;
                        else
                            return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                    }
                });
                if (list.size() >= 3) {
                    AnimationObject endItem = null;
                    if (-1f < duration) {
                        // If the old list's last key was not independent, the last sorted entry is
                        // replaced by a fresh end key at the duration. It copies the rect and
                        // alpha of the entry before it and the scale of the old second-to-last
                        // key.
                        AnimationObject endItem0 = keys.get(keys.size() - 1);
                        AnimationTagInfo tagInfo = (AnimationTagInfo) endItem0.getTag();
                        boolean independent = tagInfo.isIndependence();
                        if (!independent) {
                            endItem = new AnimationObject(duration);
                            AnimationObject temp = list.get(list.size() - 2);
                            endItem.setRectPosition(temp.getRectPosition());
                            endItem.setRectPosition(temp.getRectPosition());
                            endItem.setAlpha(temp.getAlpha());
                            AnimationObject temp0 = keys.get(keys.size() - 2);
                            Object tag = temp0.getTag();
                            if (tag != null) {
                                endItem.setTag(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                            }
                        }
                    }
                    if (endItem != null)
                        list.set(list.size() - 1, endItem);
                }
            }

            wordInfo.getCaptionObject().setAnimationObjectList(list);
        } else if (list.size() > 0) {
            AnimationObject startItem = list.get(0);
            // Same rule as the single-key case: a start key copying the first key's rect and scale
            // is added when the first key is beyond snapThreshold.
            if (startItem.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                AnimationObject startItem0 = new AnimationObject(0);

                startItem0.setRectPosition(startItem.getRectPosition());
                startItem0.setRectPosition(startItem.getRectPosition());

                Object tag = startItem.getTag();
                if (tag != null) {
                    startItem0.setTag(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));
                }

                list.add(0, startItem0);
            }

            AnimationObject endItem = list.get(list.size() - 1);
            // The end key is placed at the new length. For example, going from
            // 1–4 s to 1.5–5 s places it at 3.5 s.
            if (endItem.getAtTime() != duration) {
                endItem = new AnimationObject(duration);

                // temp is the current last key, so the new end key keeps its rect and scale.
                AnimationObject temp = list.get(list.size() - 1);
                endItem.setRectPosition(temp.getRectPosition());
                endItem.setRectPosition(temp.getRectPosition());

                Object tag = temp.getTag();
                if (tag != null)
                    endItem.setTag(new AnimationTagInfo(((AnimationTagInfo) tag).getScale()));

                list.add(endItem);
            }

            wordInfo.getCaptionObject().setAnimationObjectList(list);
        } else {
            // When every interior key was shifted out of range, an empty list is stored, which
            // removes all keyframes.
            wordInfo.getCaptionObject().setAnimationObjectList(list);
        }

        UiLogger.logLink("updateKeyFrame 3 " + list.size());
        return true;
    }

}
