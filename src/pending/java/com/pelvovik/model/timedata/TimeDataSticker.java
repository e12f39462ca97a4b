/*
 * Represents one sticker as an item on an editing timeline. It wraps a StickerInfo and keeps the
 * item's level and millisecond timeline range in step with it. It draws in/out animation arrows
 * and keyframe markers on the track. On apply, copy and split it rewrites the sticker's range and
 * keyframe lists, then pushes the result to the VirtualVideo, either through StickerLoader or
 * through updateSubtitleObject for each caption object. Keyframes live in each CaptionLiteObject's
 * animation list, in seconds relative to the sticker start, and only the entries between the first
 * and the last are walked as keyframes. setVirtualVideo must run before apply, onCopy or split,
 * because they read the context, video and size it stores.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimationTagInfo;
import com.pelvovik.model.StickerInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionLiteObject;

import lib.editor.handler.StickerLoader;
import lib.editor.handler.model.TimelineConfig;
import lib.editor.utils.TimeUtils;
import lib.editor.utils.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeDataSticker extends TimeDataInfo<StickerInfo> {
    /**
     * The sticker model this item edits; restore reads range and level from it, and apply writes
     * them back.
     */
    private StickerInfo mStickerInfo;
    /**
     * The next four fields are filled only by setVirtualVideo and are used when reloading or
     * updating the sticker in the video.
     */
    private VirtualVideo mVirtualVideo;
    private int mWidth;
    private int mHeight;
    private Paint mPaint = new Paint();
    private Context mContext;

    /**
     * Pixel offsets used by drawAnim to place the arrow row above the bottom of mShowRectF and
     * inset from its left and right edges.
     */
    private static int PADDING_BUTTON = 18;//底部操作线间距
    private static int PADDING_START_END = 20;//起始位置 与 总结束位置 与选中框 间的间距

    /**
     * stickerInfo must not be null, since its id and range are read directly.
     */
    public TimeDataSticker(Context context, StickerInfo stickerInfo, int index) {
        super(context);
        if (stickerInfo != null && mStickerInfo != null) {
            stickerInfo.setAddTime(mStickerInfo.getAddTime());
        }
        mStickerInfo = stickerInfo;
        mId = stickerInfo.getId();
        mColor = Config.STICKER_COLOR;
        // The item length is the sticker's end minus its start in milliseconds; for example, 1000
        // to 4500 gives 3500.
        mTime = (int) (stickerInfo.getEnd() - stickerInfo.getStart());
        mIndex = index;
        mType = 31;
        // Must follow the assignment of mStickerInfo, because restore reads level and range from
        // it.
        restore();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * Used by clone. The new item shares the same StickerInfo and bitmap references as the source
     * rather than copying them.
     */
    private TimeDataSticker(TimeDataSticker timeDataSticker) {
        super(timeDataSticker.mContext);
        this.mId = timeDataSticker.mId;
        this.mColor = timeDataSticker.mColor;
        this.mName = timeDataSticker.mName;
        this.mBitmap = timeDataSticker.mBitmap;
        this.mTime = timeDataSticker.mTime;
        this.mIndex = timeDataSticker.mIndex;
        this.mType = timeDataSticker.mType;
        this.mLevel = timeDataSticker.mLevel;
        setTimeLine(getTimelineStart(), getTimelineEnd());
        if (timeDataSticker.mStickerInfo != null && mStickerInfo != null) {
            timeDataSticker.mStickerInfo.setAddTime(mStickerInfo.getAddTime());
        }
        // Takes the range from the source item's timeline, not from its sticker info, so a range
        // that was changed but not yet applied carries over to the copy.
        setTimeLine(timeDataSticker.getTimelineStart(), timeDataSticker.getTimelineEnd());
        // Copies the video, context and size so the clone can apply, copy and split on its own.
        setVirtualVideo(timeDataSticker.mContext, timeDataSticker.mVirtualVideo, timeDataSticker.mWidth, timeDataSticker.mHeight);
        mStickerInfo = timeDataSticker.mStickerInfo;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    /**
     * Draws a line from (sx, sy) to (ex, ey) with a filled arrow head at the end.
     */
    private void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        // (p, q) is the direction from start to tip. Each head corner is that direction rotated by
        // ±atan(8/15) and scaled to length 17 (sqrt 289), then subtracted from the tip. For a
        // rightward arrow the corners land at (ex-15, ey-8) and (ex-15, ey+8).
        double p = ex - sx;
        double q = ey - sy;
        double angle = Math.atan(8.0 / 15.0);
        double arrowLength = Math.sqrt(289);
        double[] ed2 = rotateVec(p, q, angle, true, arrowLength);
        double[] ed3 = rotateVec(p, q, -angle, true, arrowLength);
        double ex2 = ex - ed2[0];
        double ey2 = ey - ed2[1];
        double ex3 = ex - ed3[0];
        double ey3 = ey - ed3[1];
        //画线
        if (sx > ex) {
            canvas.drawLine(sx, sy, (float) (ex + arrowLength / 2), ey, mPaint);
        } else {
            canvas.drawLine(sx, sy, (float) (ex - arrowLength / 2), ey, mPaint);
        }

        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo((float) ex2, (float) ey2);
        triangle.lineTo((float) ex3, (float) ey3);
        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }

    /**
     * Standard 2D rotation of (px, py) by ang radians, then rescaled to newLen. The array is
     * filled only when isChLen is true; both callers pass true.
     */
    private double[] rotateVec(double px, double py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * A group animation gets one arrow spanning the whole padded width. Otherwise the in animation
     * draws an arrow from the left edge and the out animation from the right edge, each as long as
     * its share of the sticker duration.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo animIn = mStickerInfo.getInAnimInfo();
        AnimInfo animOut = mStickerInfo.getOutAnimInfo();
        AnimInfo animGroup = mStickerInfo.getGroupAnimInfo();

        // The arrow row sits PADDING_BUTTON above the rect bottom, shifted up by mStartY.
        float endY = mShowRectF.bottom - PADDING_BUTTON - mStartY;
        float startX = mShowRectF.left + PADDING_START_END;

        if (animGroup != null) {
            drawAL(canvas, startX, endY, mShowRectF.right - PADDING_START_END, endY);
        } else {
            if (animIn != null) {
                // Fraction of the sticker taken by the in animation. For example, a 1 s animation
                // on a 4000 ms sticker gives 0.25; with a rect 240 wide, the usable 200 px gives
                // an arrow 50 px long.
                float percent = TimeUtils.s2ms(animIn.getAnimDuration()) * 1.0f / mStickerInfo.getDuration();
                float endX = (mShowRectF.width() - PADDING_START_END * 2) * percent + startX;
                drawAL(canvas, startX, endY, endX, endY);
            }

            if (animOut != null) {
                float percent = TimeUtils.s2ms(animOut.getAnimDuration()) * 1.0f / mStickerInfo.getDuration();
                float x = mShowRectF.right;
                // Mirror of the in case: the arrow starts at the right inset and points left by
                // percent of the usable width.
                float endX = x - PADDING_START_END - percent * (mShowRectF.width() - PADDING_START_END * 2);
                drawAL(canvas, x - PADDING_START_END, endY, endX, endY);
            }
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // Draws a marker for each inner keyframe of every caption object, at the sticker start
        // plus the keyframe's time converted to milliseconds.
        super.drawFrame(canvas);
        ArrayList<CaptionLiteObject> captionList = mStickerInfo.getList();
        if (captionList == null)
            return;
        for (CaptionLiteObject captionLiteObject : captionList) {
            List<AnimationObject> animationObjects = captionLiteObject.getAnimationList();
            if (animationObjects != null) {
                for (int align = 1; align < animationObjects.size() - 1; align++) {
                    long start = mStickerInfo.getStart();
                    // When the sticker info and the item have the same length, the item's own
                    // start is used, so the markers follow a move that has not been applied yet.
                    // For example, info 1000–4000 and item 2000–5000 both last 3000, so a keyframe
                    // at 0.5 s marks at 2500.
                    if (mStickerInfo.getEnd() - mStickerInfo.getStart() == getTimelineEnd() - getTimelineStart()) {
                        start = getTimelineStart();
                    }
                    int time = (int) (start + TimeUtils.s2ms(animationObjects.get(align).getAtTime()));
                    drawKeyframeItem(canvas, time, align);
                }
            }

        }
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }

    public StickerInfo getStickerInfo() {
        return mStickerInfo;
    }

    @Override
    public int getOldLevel() {
        // The three getOld* methods report the values stored in the sticker info, which apply
        // writes from the timeline range, rather than the item's current timeline fields.
        return mStickerInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return (int) mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mStickerInfo.getEnd();
    }

    @Override
    public boolean isFreshKeyframe(int uTime) {
        // A zero-width key rect means no keyframe is selected. The method then searches for an
        // inner keyframe that judgeKey matches against uTime measured from the sticker start.
        if (mCurrentKeyRectF.width() == 0) {

            ArrayList<CaptionLiteObject> captionList = mStickerInfo.getList();
            for (CaptionLiteObject captionLiteObject : captionList) {
                List<AnimationObject> animationObjects = captionLiteObject.getAnimationList();
                if (animationObjects != null) {

                    int realTime = (int) (uTime - mStickerInfo.getStart());
                    for (int align = 1; align < animationObjects.size() - 1; align++) {
                        if (judgeKey(TimeUtils.s2ms(animationObjects.get(align).getAtTime()), realTime))
                            return true;
                    }
                }
            }
            return false;
        }
        // With a keyframe selected, the time is fresh when it lies more than KEYFRAME_TOLERANCE
        // from the time at the center of the selected rect.
        return Math.abs(uTime - calculationTime((int) mCurrentKeyRectF.centerX())) > TimelineConfig.KEYFRAME_TOLERANCE;
    }

    @Override
    public boolean onCopy(int maxTime) {
        // The copy gets a new id, level -1 and the same original rect, and it keeps the source
        // duration.
        StickerInfo stickerInfo = mStickerInfo.clone();
        stickerInfo.setId(TimeUtils.generateId());
        stickerInfo.setLevel(-1);
        stickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        // The copy starts at the listener's C(false) value.
        long start = mListener.C(false);
        long end = mStickerInfo.getDuration() + start;
        // A positive maxTime clips the end. For example, duration 3000 from 8000 with maxTime
        // 10000 ends at 10000. A start of 10000 would leave end not after start, so no copy is
        // made and false is returned.
        if (maxTime > 0 && end > maxTime)
            end = maxTime;
        if (end <= start) {
            return false;
        }
        stickerInfo.setTimelineRange(start, end);
        stickerInfo.removeListLiteObject(mVirtualVideo);
        new StickerLoader(mContext, stickerInfo, mWidth, mHeight).load(mVirtualVideo);

        // The new sticker is handed to the listener with true here; split passes false.
        mListener.D(stickerInfo, true);
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Arrows are drawn only while the touch status is up. The bitmap is drawn afterwards, so
        // it sits over the arrows.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Keyframe markers and the frame appear only on the selected item.
        if (mSelected) {
            drawFrame(canvas);
        }
    }

    @Override
    public void restore() {
        setLevel(mStickerInfo.getLevel());
        setTimeLine((int) mStickerInfo.getStart(), (int) mStickerInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        // An add time of 0 is taken as unset, so the current clock time is stamped only once. The
        // item's mLevel is then stored on the sticker.
        if (mStickerInfo.getAddTime() == 0) {
            mStickerInfo.setAddTime(System.currentTimeMillis());
        }
        mStickerInfo.setLevel(mLevel);
    }

    /**
     * Must be called before apply, onCopy or split; those use these four values to reload or
     * update the sticker.
     */
    public void setVirtualVideo(Context context, VirtualVideo virtualVideo, int w, int h) {
        mContext = context;
        mVirtualVideo = virtualVideo;
        mWidth = w;
        mHeight = h;
    }

    @Override
    public boolean split() {
        // Cuts at the listener's C(false) position. The clone takes the cut to the old end, and
        // the original keeps its start up to the cut. For example, 1000–5000 cut at 3000 gives
        // 1000–3000 and 3000–5000.
        StickerInfo stickerInfo = mStickerInfo.clone();
        stickerInfo.setId(TimeUtils.generateId());
        stickerInfo.setTimelineRange(mListener.C(false), stickerInfo.getEnd());
        stickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        mStickerInfo.setTimelineRange(mStickerInfo.getStart(), mListener.C(false));
        // Runs after the original is trimmed, because splitSticker uses the first sticker's new
        // duration as the cut point for the keyframes.
        splitSticker(mStickerInfo, stickerInfo);
        stickerInfo.removeListLiteObject(mVirtualVideo);
        mStickerInfo.removeListLiteObject(mVirtualVideo);
        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        stickerInfos.add(stickerInfo);
        stickerInfos.add(mStickerInfo);
        // Both halves are loaded into the video in one StickerLoader call.
        new StickerLoader(mContext, stickerInfos, mWidth, mHeight).load(mVirtualVideo);
        mListener.D(stickerInfo, false);
        return true;
    }

    /**
     * Pairs caption objects by index. Inner keyframes earlier than the first sticker's duration
     * stay with it; the rest move to the second, shifted back by that duration. Each side gets new
     * boundary frames at 0 and at its own duration, copying position and rotation from its first
     * and last kept keyframe. A side with no keyframes gets a null list. For example, a 2 s first
     * half with keyframes at 0.5, 2.5 and 3.0 s keeps 0.5, and the second half gets 0.5 and 1.0.
     */
    private void splitSticker(StickerInfo stickerInfo, StickerInfo stickerInfo1) {
        ArrayList<CaptionLiteObject> captionList = stickerInfo.getList();
        ArrayList<CaptionLiteObject> captionList1 = stickerInfo1.getList();
        if (captionList == null || captionList1 == null || captionList.size() <= 0 || captionList1.size() <= 0) {
            return;
        }
        for (int i = 0; i < captionList.size() && i < captionList1.size(); i++) {
            CaptionLiteObject captionLiteObject = captionList.get(i);
            CaptionLiteObject captionLiteObject1 = captionList1.get(i);
            List<AnimationObject> animationObjects = captionLiteObject.getAnimationList();
            if (animationObjects != null && animationObjects.size() > 0) {
                List<AnimationObject> animationObjects1 = new ArrayList<>();
                List<AnimationObject> animationObjects2 = new ArrayList<>();
                // Starts at 1 and stops before the last entry, leaving out the first and last
                // entries.
                for (int j = 1; j < animationObjects.size() - 1; j++) {
                    AnimationObject animationObject = animationObjects.get(j);
                    if (animationObject.getAtTime() >= TimeUtils.ms2s(stickerInfo.getDuration())) {
                        // The keyframe object itself is shifted and moved into the second list,
                        // not copied.
                        animationObject.setAtTime(animationObject.getAtTime() - TimeUtils.ms2s(stickerInfo.getDuration()));
                        animationObjects2.add(animationObject);
                    } else {
                        animationObjects1.add(animationObject);
                    }
                }
                if (animationObjects1.size() > 0) {
                    AnimationObject animationObject = animationObjects1.get(0);
                    AnimationObject startObject = new AnimationObject(0.0f);
                    startObject.setRectPosition(animationObject.getRectPosition());
                    startObject.setRotate(animationObject.getRotate());
                    AnimationObject animationObject2 = animationObjects1.get(animationObjects1.size() - 1);
                    AnimationObject endObject = new AnimationObject(TimeUtils.ms2s(stickerInfo.getDuration()));
                    endObject.setRectPosition(animationObject2.getRectPosition());
                    endObject.setRotate(animationObject2.getRotate());
                    animationObjects1.add(0, startObject);
                    animationObjects1.add(endObject);
                    captionLiteObject.setAnimationList(animationObjects1);
                } else {
                    captionLiteObject.setAnimationList(null);
                }
                if (animationObjects2.size() > 0) {
                    AnimationObject animationObject = animationObjects2.get(0);
                    AnimationObject startObject = new AnimationObject(0.0f);
                    startObject.setRectPosition(animationObject.getRectPosition());
                    startObject.setRotate(animationObject.getRotate());
                    AnimationObject animationObject2 = animationObjects2.get(animationObjects2.size() - 1);
                    AnimationObject endObject = new AnimationObject(TimeUtils.ms2s(stickerInfo1.getDuration()));
                    endObject.setRectPosition(animationObject2.getRectPosition());
                    endObject.setRotate(animationObject2.getRotate());
                    animationObjects2.add(0, startObject);
                    animationObjects2.add(endObject);
                    captionLiteObject1.setAnimationList(animationObjects2);
                } else {
                    captionLiteObject1.setAnimationList(null);
                }

            }
        }

    }


    /**
     * Rebases keyframes for a new range. mStart and mEnd are in seconds, as apply passes them,
     * while the sticker info still holds the old range in milliseconds.
     */
    public static void updateKeyFrame(StickerInfo mStickerInfo, float mStart, float mEnd) {
        if (mStickerInfo == null)
            return;
        ArrayList<CaptionLiteObject> captionList = mStickerInfo.getList();
        if (captionList == null)
            return;
        for (CaptionLiteObject captionLiteObject : captionList) {
            List<AnimationObject> animationObjects = captionLiteObject.getAnimationList();
            if (animationObjects == null || animationObjects.size() <= 0) {
                continue;
            }
            // How far the start moved, in seconds. For example, moving the start from 1 s to 1.5 s
            // gives 0.5, and a keyframe at 2.0 s becomes 1.5 s.
            float startTime = (mStart - TimeUtils.ms2sLong(mStickerInfo.getStart()));
            float endTime = (mEnd - TimeUtils.ms2sLong(mStickerInfo.getEnd()));
            float d = mEnd - mStart;
            // If the old and new lengths match to two decimals, the change is a pure move.
            // Relative keyframe times stay valid, so the loop stops without changing any caption.
            // For example, 1–4 s moved to 2–5 s gives 3.00 for both.
            if (new BigDecimal(TimeUtils.ms2sLong(mStickerInfo.getEnd() - mStickerInfo.getStart())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() == new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())
                break;
            List<AnimationObject> animationObjectList = new ArrayList<>();
            // A single-entry list is cleared, and the method returns, leaving any later caption
            // objects as they are.
            if (animationObjects.size() == 1) {
                captionLiteObject.setAnimationList(null);
                return;
            } else {
                for (int i = 1; i < animationObjects.size() - 1; i++) {
                    AnimationObject animationObject = animationObjects.get(i);
                    animationObject.setAtTime(animationObject.getAtTime() - startTime);
                    // A shifted keyframe at or past the new length ends the scan, so every later
                    // entry is dropped too. Entries now before 0 were cut off at the start and are
                    // skipped.
                    if (animationObject.getAtTime() >= d)
                        break;
                    if (animationObject.getAtTime() >= 0) {
                        animationObjectList.add(animationObject);
                    }

                }
                // With one surviving keyframe, boundary frames at 0 and d are added. They copy its
                // position and rotation and take tags built from getDisf.
                if (animationObjectList.size() == 1) {
                    AnimationObject animationObject = animationObjectList.get(0);
                    AnimationObject startObject = new AnimationObject(0.0f);
                    startObject.setRectPosition(animationObject.getRectPosition());
                    startObject.setTAG(new AnimationTagInfo(mStickerInfo.getDisf()));
                    startObject.setRotate(animationObject.getRotate());
                    AnimationObject endObject = new AnimationObject(d);
                    endObject.setRectPosition(animationObject.getRectPosition());
                    endObject.setTAG(new AnimationTagInfo(mStickerInfo.getDisf()));
                    endObject.setRotate(animationObject.getRotate());
                    animationObjectList.add(startObject);
                    animationObjectList.add(endObject);
                    if (animationObjectList.size() > 2) {
                        // Orders by time, so the 0 frame comes first and the d frame last. Two
                        // null entries compare as equal.
                        Collections.sort(animationObjectList, new Comparator<AnimationObject>() {
                            @Override
                            public int compare(AnimationObject animationObject, AnimationObject t1) {
                                if (animationObject == null || t1 == null)
                                    return 0;
                                return animationObject.getAtTime() < t1.getAtTime() ? -1 : 1;
                            }
                        });

                        if (animationObjectList.size() >= 3) {
                            // time starts at -1, so the block below runs whenever this point is
                            // reached with a positive d.
                            float time = -1.0f;

                            AnimationObject animationObjectTemp = null;

                            if (time < d) {
                                animationObjectTemp = new AnimationObject(d);
                                // The last frame is replaced by one at d. It takes position and
                                // rotation from the entry before it, and a tag scale from the
                                // second-to-last entry of the original list when that entry has a
                                // tag.
                                animationObjectTemp.setRectPosition(animationObjectList.get(animationObjectList.size()-2).getRectPosition());
                                animationObjectTemp.setRotate(animationObjectList.get(animationObjectList.size()-2).getRotate());
                                Object tag = animationObjects.get(animationObjects.size() - 2).getTAG();
                                if (tag != null) {
                                    AnimationTagInfo animationTagInfo = (AnimationTagInfo) tag;
                                    animationObjectTemp.setTAG(new AnimationTagInfo(animationTagInfo.getScale()));
                                }

                            }

                            if (animationObjectTemp != null)
                                animationObjectList.set(animationObjectList.size() - 1, animationObjectTemp);
                        }
                    }
                    captionLiteObject.setAnimationList(animationObjectList);
                } else if (animationObjectList.size() > 0) {
                    // With several surviving keyframes, the start frame copies the first one's
                    // position, rotation and tag scale.
                    AnimationObject temp = animationObjectList.get(0);
                    AnimationObject start = new AnimationObject(0.0f);
                    start.setRectPosition(temp.getRectPosition());
                    start.setRotate(temp.getRotate());
                    Object tag = temp.getTAG();
                    if (tag != null) {
                        AnimationTagInfo animationTagInfo = (AnimationTagInfo) tag;
                        start.setTAG(new AnimationTagInfo(animationTagInfo.getScale()));
                    }
                    temp = animationObjectList.get(animationObjectList.size() - 1);
                    // The end frame is placed at d, the new length. For example, d 3 s gives
                    // 3 s.
                    AnimationObject end = new AnimationObject(d);
                    end.setRectPosition(temp.getRectPosition());
                    end.setRotate(temp.getRotate());
                    tag = temp.getTAG();
                    if (tag != null) {
                        AnimationTagInfo animationTagInfo = (AnimationTagInfo) tag;
                        end.setTAG(new AnimationTagInfo(animationTagInfo.getScale()));
                    }
                    animationObjectList.add(0, start);
                    animationObjectList.add(end);
                    captionLiteObject.setAnimationList(animationObjectList);
                } else {
                    captionLiteObject.setAnimationList(null);
                }

            }


        }

    }

    @Override
    public void apply(boolean isFromEdit) {
        // Must run before setTimelineRange below, because updateKeyFrame compares the new range
        // with the start and end still stored in the sticker info.
        updateKeyFrame(mStickerInfo, TimeUtils.ms2s(getTimelineStart()), TimeUtils.ms2s(getTimelineEnd()));
        // Only an edit also writes the item's level; both paths store the range.
        if (isFromEdit) {
            mStickerInfo.setLevel(mLevel);
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        } else {
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        }
        ArrayList<CaptionLiteObject> captionList = mStickerInfo.getList();
        // With no caption objects the sticker is loaded fresh. Otherwise each caption object gets
        // the new range in seconds and is updated in place in the video.
        if (captionList == null) {
            new StickerLoader(mContext, mStickerInfo, mWidth, mHeight).load(mVirtualVideo);
        } else {
            for (CaptionLiteObject captionLiteObject : captionList) {
                captionLiteObject.setTimelineRange(TimeUtils.ms2s((int) mStickerInfo.getStart()), TimeUtils.ms2sLong(mStickerInfo.getEnd()));
                mVirtualVideo.updateSubtitleObject(captionLiteObject);
            }
        }
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataSticker(this);
    }
}
