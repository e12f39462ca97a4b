/*
 * Represents one sticker as an item on an editor timeline track. It draws the sticker's bitmap,
 * arrows for its in, out or group animations, and keyframe markers when the item is selected.
 * Timeline moves are written back into the shared StickerInfo and then into the VirtualVideo,
 * either by re-exporting through StickerExporter or by updating the existing CaptionLiteObject.
 * Keyframe times are seconds counted from the sticker's own start, so they are rebased when the
 * range changes (apply calls updateKeyFrame) and divided between two stickers on split.
 * setVirtualVideo must run before apply, onCopy or split, because they read the context, video and
 * size it stores.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.model.AnimInfo;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.StickerInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.export.StickerExporter;
import app.editor.controller.KeyframeHandler;
import app.media.EditorUtils;
import app.media.ScreenConfig;

public class TimeDataSticker extends TimeDataInfo<StickerInfo> {

    /**
     * The committed sticker data; getOld* and restore read it, and apply writes the dragged range
     * back into it.
     */
    private StickerInfo mStickerInfo;
    private VirtualVideo mVirtualVideo;
    private Context mContext;
    /**
     * Output size handed to every StickerExporter this class creates.
     */
    private int mWidth, mHeight;
    private Paint mPaint;
    /**
     * Pixel insets used by drawAnim: the horizontal inset from each end of the item and the height
     * of the arrow baseline above its bottom.
     */
    private static int PADDING_START_END = 20;
    private static int PADDING_BUTTON = 18;

    /**
     * Copy constructor used by clone.
     */
    private TimeDataSticker(TimeDataSticker data) {
        super(data.mContext);
        this.mPaint = new Paint();
        this.mId = data.mId;
        this.mColor = data.mColor;
        this.mName = data.mName;
        this.mBitmap = data.mBitmap;
        this.mTime = data.mTime;
        this.mIndex = data.mIndex;
        this.mType = data.mType;
        this.mLevel = data.mLevel;
        this.setTimeLine(this.getTimelineStart(), this.getTimelineEnd());
        if (data.mStickerInfo != null && mStickerInfo != null) {
            data.mStickerInfo.setAddTime(this.mStickerInfo.getAddTime());
        }
        // Takes the timeline range of the source item, so the copy starts where the source is
        // currently shown.
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        setVirtualVideo(data.mContext, data.mVirtualVideo, data.mWidth, data.mHeight);
        // The copy keeps a reference to the same StickerInfo, so applying either item writes to
        // the same sticker data.
        this.mStickerInfo = data.mStickerInfo;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }


    @Override
    public void onDrawOther(Canvas canvas) {
        // Keyframe markers and the frame are drawn only for the selected item.
        if (this.mSelected) {
            drawFrame(canvas);
        }
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Animation arrows are left out while the item is being touched; the bitmap is drawn in
        // every case, on top of the arrows.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        drawBitmap(canvas);
    }

    public StickerInfo getStickerInfo() {
        return mStickerInfo;
    }

    /**
     * Must be called before apply, onCopy or split, which need these values for export and for
     * sticker updates.
     */
    public void setVirtualVideo(Context context, VirtualVideo virtualVideo, int width, int height) {
        this.mContext = context;
        this.mVirtualVideo = virtualVideo;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * The committed start, end and level are read from StickerInfo, not from the dragged timeline,
     * so the caller can compare old and new values.
     */
    @Override
    public int getOldStart() {
        return (int) mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mStickerInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mStickerInfo.getLevel();
    }

    /**
     * Rebases keyframes when the sticker's range changes from its stored start/end (ms) to
     * newStart/newEnd (seconds). The first and last keys are treated as boundary keys and dropped.
     * Inner keys are shifted by the start delta, cut off at the new duration, and then given new
     * boundary keys. The AnimationObjects are changed in place.
     */
    public static void updateKeyFrame(StickerInfo stickerInfo, float newStart, float newEnd) {
        if (null == stickerInfo) {
            return;
        }
        CaptionLiteObject sticker = stickerInfo.getLiteObject();
        if (null == sticker) {
            return;
        }
        List<AnimationObject> list = sticker.getAnimations();
        if (null != list && list.size() > 0) {
            long start = stickerInfo.getStart();
            long end = stickerInfo.getEnd();
            float deltaStart = newStart - EditorUtils.longMillisToSeconds(start);
            float deltaEnd = newEnd - EditorUtils.longMillisToSeconds(end);
            // Both durations are rounded to two decimals in seconds. If they match, keys are left
            // as they are, even when the start has moved: for example 2000–5000 ms against 1.0–4.0
            // s gives 3.00 both times.
            BigDecimal b1 = new BigDecimal(EditorUtils.longMillisToSeconds(end - start)).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal b2 = new BigDecimal(newEnd - newStart).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (b1.doubleValue() == b2.doubleValue()) {
                return;
            }
            float curDuration = newEnd - newStart;
            AnimationObject endKy = null;
            List<AnimationObject> listNewKey = new ArrayList<>();
            // A lone key has no inner keys, so all animation is cleared.
            if (list.size() == 1) {
                sticker.setAnimations(null);
                return;
            }
            // Example: old range 1000–5000 ms with keys 0, 1.5, 3.0, 4.0 and a new range of
            // 1.5–4.5 s. deltaStart is 0.5, so the inner keys become 1.0 and 2.5. Both are under
            // the 3 s duration and not negative, so both are kept.
            for (int i = 1; i < list.size() - 1; i++) {
                AnimationObject ko = list.get(i);
                ko.setAtTime(ko.getAtTime() - deltaStart);
                // The break assumes the keys are in ascending time order. Keys shifted below zero
                // are skipped, but the loop goes on.
                if (ko.getAtTime() >= curDuration) {
                    break;
                }
                if (ko.getAtTime() >= 0) {
                    listNewKey.add(ko);
                }
            }
            // With one surviving key, it is kept only if its tag marks it as independent;
            // otherwise all animation is cleared.
            if (listNewKey.size() == 1) {
                AnimationObject startKy;
                AnimationObject keyframe = listNewKey.get(0);
                if (keyframe.getTag() instanceof AnimationTagInfo && ((AnimationTagInfo) keyframe.getTag()).isIndependence()) {
                    // The snap threshold is in ms. A start key at 0 is added only when the key
                    // lies farther than that from the start.
                    if (keyframe.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                        startKy = new AnimationObject(0);
                        startKy.setTag(new AnimationTagInfo(1, false));
                        startKy.setRectPosition(keyframe.getRectPosition());
                        startKy.setRotate(keyframe.getRotate());
                        listNewKey.add(startKy);
                    }
                    if (keyframe.getAtTime() != curDuration) {
                        startKy = new AnimationObject(curDuration);
                        startKy.setTag(new AnimationTagInfo(1, false));
                        startKy.setRectPosition(keyframe.getRectPosition());
                        startKy.setRotate(keyframe.getRotate());
                        listNewKey.add(startKy);
                    }

                    // Sorting puts the new boundary keys into time order around the lone key.
                    if (listNewKey.size() > 2) {
                        Collections.sort(listNewKey, new Comparator<AnimationObject>() {
                            @Override
                            public int compare(AnimationObject o1, AnimationObject o2) {
                                if (null == o1 || null == o2) {
                                    return 0;
                                }
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                        });
                        if (listNewKey.size() >= 3) {
                            if (-1 < curDuration) {
                                // If the original last key is not independent, the last entry is
                                // replaced by an end key at the new duration. It copies the
                                // position of the key before it and the scale from the tag of the
                                // original second-to-last key.
                                if (!(list.get(list.size() - 1).getTag() instanceof AnimationTagInfo) || !((AnimationTagInfo) list.get(list.size() - 1).getTag()).isIndependence()) {
                                    endKy = new AnimationObject(curDuration);
                                    endKy.setRectPosition(listNewKey.get(listNewKey.size() - 2).getRectPosition());
                                    endKy.setRotate(listNewKey.get(listNewKey.size() - 2).getRotate());
                                    if (null != list.get(list.size() - 2).getTag()) {
                                        endKy.setTag(new AnimationTagInfo(((AnimationTagInfo)list.get(list.size() - 2).getTag()).getScale()));
                                    }
                                }
                            }

                            if (null != endKy) {
                                listNewKey.set(listNewKey.size() - 1, endKy);
                            }
                        }
                    }
                    sticker.setAnimations(listNewKey);
                    return;
                } else {
                    sticker.setAnimations(null);
                    return;
                }
            }
            // In the general case, boundary keys copy position, rotation and tag scale from the
            // nearest kept key. From the example, if 1.0 s exceeds the threshold the result is 0,
            // 1.0, 2.5 and 3.0.
            if (listNewKey.size() > 0) {
                AnimationObject startKy = listNewKey.get(0);
                if (startKy.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                    AnimationObject firstKy = new AnimationObject(0);
                    firstKy.setRectPosition(startKy.getRectPosition());
                    firstKy.setRotate(startKy.getRotate());
                    if (null != startKy.getTag()) {
                        firstKy.setTag(new AnimationTagInfo(((AnimationTagInfo)startKy.getTag()).getScale()));
                    }
                    listNewKey.add(0, firstKy);
                }
                AnimationObject lastKy = listNewKey.get(listNewKey.size() - 1);
                if (lastKy.getAtTime() != curDuration) {
                    endKy = new AnimationObject(curDuration);
                    endKy.setRectPosition(lastKy.getRectPosition());
                    endKy.setRotate(lastKy.getRotate());
                    if (null != lastKy.getTag()) {
                        endKy.setTag(new AnimationTagInfo(((AnimationTagInfo)lastKy.getTag()).getScale()));
                    }
                    listNewKey.add(endKy);
                }
                sticker.setAnimations(listNewKey);
            } else {
                sticker.setAnimations(null);
            }
        }
    }

    /**
     * Draws a line from (x1,y1) to a filled triangular arrowhead whose tip is at (x2,y2).
     */
    private void drawAL(Canvas canvas, float x1, float y1, float x2, float y2) {
        //defining a line, a point and an angle for arrow
        double arrAngle = Math.atan(8.0 / 15);
        // The head's sides are 17 px long (the hypotenuse of 8 and 15), opening at atan(8/15) on
        // each side of the shaft.
        double arrWidth = Math.sqrt(8 * 8 + 15 * 15);

        // getting vector...
        float aX = x2 - x1;
        float aY = y2 - y1;
        //getting first rotated vector...
        double bX1 = rotateX(aX, aY, arrAngle, true, arrWidth);
        double bY1 = rotateY(aX, aY, arrAngle, true, arrWidth);

        //getting second rotated vector...
        double bX2 = rotateX(aX, aY, -arrAngle, true, arrWidth);
        double bY2 = rotateY(aX, aY, -arrAngle, true, arrWidth);

        //so, calculating the triangle's coordinates...
        double xT1 = x2 - bX1;
        double yT1 = y2 - bY1;
        double xT2 = x2 - bX2;
        double yT2 = y2 - bY2;

        // The shaft stops 8.5 px short of the tip along x, so it ends inside the head. Only x is
        // offset, which suits the horizontal arrows drawn by drawAnim.
        if (x1 > x2) {
            canvas.drawLine(x1, y1, (float) (x2 + arrWidth / 2), y2, mPaint);
        } else {
            canvas.drawLine(x1, y1, (float) (x2 - arrWidth / 2), y2, mPaint);
        }
        //finally... drawing triangle to fill it and draw lines
        Path triangle = new Path();
        triangle.moveTo(x2, y2);
        triangle.lineTo((float) xT1, (float) yT1);
        triangle.lineTo((float) xT2, (float) yT2);
        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }

    /**
     * X part of rotating (x,y) by angle. When scale is set, the vector is divided by its length
     * and multiplied by length. For (100,0), angle atan(8/15) and length 17, this gives 17·15/17 =
     * 15.
     */
    private double rotateX(float x, float y, double angle, boolean scale, double length) {
        double cosX = Math.cos(angle);
        double sinY = Math.sin(angle);
        if (scale) {
            cosX /= Math.sqrt((double) x * x + (double) y * y);
            sinY /= Math.sqrt((double) x * x + (double) y * y);
        }
        return (cosX * x - sinY * y) * length;
    }

    /**
     * Y part of the same rotation. For (100,0), angle atan(8/15) and length 17, this gives 17·8/17
     * = 8.
     */
    private double rotateY(float x, float y, double angle, boolean scale, double length) {
        double sinX = Math.sin(angle);
        double cosY = Math.cos(angle);
        if (scale) {
            sinX /= Math.sqrt((double) x * x + (double) y * y);
            cosY /= Math.sqrt((double) x * x + (double) y * y);
        }
        return (sinX * x + cosY * y) * length;
    }


    /**
     * Draws the animation arrows on a baseline PADDING_BUTTON above the item's bottom, adjusted by
     * mStartY.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo animInfoIn = mStickerInfo.getInAnimInfo();
        AnimInfo animInfoOut = mStickerInfo.getOutAnimInfo();
        AnimInfo animInfoGroup = mStickerInfo.getGroupAnimInfo();
        float y = this.mShowRectF.bottom - PADDING_BUTTON - this.mStartY;
        float x = this.mShowRectF.left + PADDING_START_END;
        // A group animation covers the whole sticker, so one arrow spans the width inside the
        // insets, pointing right.
        if (null != animInfoGroup) {
            drawAL(canvas, x, y, this.mShowRectF.right - PADDING_START_END, y);
        } else {
            if (animInfoIn != null) {
                float ratio;
                // The arrow length is the in-animation's share of the sticker duration times the
                // inset width. For example, a ratio of 0.25 on a 400 px item gives 0.25 × 360 = 90
                // px from the left inset.
                ratio = (1.0f * EditorUtils.secondsToMillis(animInfoIn.getAnimDuration()) / mStickerInfo.getDuration());
                drawAL(canvas, x, y, ratio * (this.mShowRectF.width() - 2 * PADDING_START_END) + x, y);
            }

            if (animInfoOut != null) {
                float ratio;
                ratio = (1.0f * EditorUtils.secondsToMillis(animInfoOut.getAnimDuration()) / mStickerInfo.getDuration());
                // The out-arrow starts at the right inset and points left, with the same length
                // rule.
                drawAL(canvas, this.mShowRectF.right - PADDING_START_END, y, this.mShowRectF.right - PADDING_START_END  - ratio * (this.mShowRectF.width() - 2 * PADDING_START_END), y);
            }
        }


    }

    /**
     * The level written is mLevel; the realLevel argument is not used. The add time is stamped
     * only the first time, while it is still 0.
     */
    @Override
    public void setRealLevel(int realLevel) {
        if (this.mStickerInfo.getAddTime() == 0) {
            this.mStickerInfo.setAddTime(System.currentTimeMillis());
        }
        this.mStickerInfo.setLevel(mLevel);
    }

    /**
     * 还原
     */
    @Override
    public void restore() {
        // Throws away uncommitted drag changes by reloading the level and range from StickerInfo.
        setLevel(this.mStickerInfo.getLevel());
        setTimeLine((int) this.mStickerInfo.getStart(), (int) this.mStickerInfo.getEnd());
    }

    @Override
    public void apply(boolean isUndo) {
        // This must run before setTimelineRange, because updateKeyFrame reads the old start and
        // end from StickerInfo to work out the shift.
        updateKeyFrame(mStickerInfo, EditorUtils.millisToSeconds(getTimelineStart()), EditorUtils.millisToSeconds(getTimelineEnd()));
        // Only the undo path also writes the level back.
        if (isUndo) {
            this.mStickerInfo.setLevel(mLevel);
            this.mStickerInfo.setTimelineRange(this.getTimelineStart(),
                    this.getTimelineEnd());
        } else {
            this.mStickerInfo.setTimelineRange(this.getTimelineStart(),
                    this.getTimelineEnd());
        }

        CaptionLiteObject captionSticker = mStickerInfo.getLiteObject();
        // With no lite object yet, the whole sticker is exported; otherwise the existing object
        // gets the new times in seconds and the video is told to update it.
        if (captionSticker == null) {
            StickerExporter exporter = new StickerExporter(mContext, mStickerInfo, mWidth, mHeight);
            exporter.saveStickers(mVirtualVideo);
        } else {
            captionSticker.setTimelineSeconds(
                    EditorUtils.millisToSeconds((int) mStickerInfo.getStart()),
                    EditorUtils.longMillisToSeconds(mStickerInfo.getEnd()));
            mVirtualVideo.updateSticker(captionSticker);
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    /**
     * Places a copy at the current scroll position, keeping the duration. For example, duration
     * 3000, scroll 8000 and total 10000 give an end of 11000, clamped to 10000. Returns false when
     * the clamped range is empty, for example with the scroll at 10000.
     */
    @Override
    public boolean onCopy(int totalDuration) {
        StickerInfo clone = mStickerInfo.toNew();
        // The copy gets a new id and level -1, and the layout rectangle is copied over explicitly.
        clone.setId(EditorUtils.millisSuffix());
        clone.setLevel(-1);
        clone.setRectOriginal(mStickerInfo.getRectOriginal());
        long start = mListener.getScrollPosition(false);
        long end = start + mStickerInfo.getDuration();
        if (totalDuration > 0 && end > totalDuration) {
            end = totalDuration;
        }
        if (end <= start) {
            return false;
        }
        clone.setTimelineRange(start, end);
        mVirtualVideo.removeSticker(clone.getLiteObject());
        StickerExporter stickerExporter = new StickerExporter(mContext, clone, mWidth, mHeight);
        stickerExporter.saveStickers(mVirtualVideo);
        //更新状态
        mListener.scrollToItem(clone, true);
        return true;
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataSticker(this);
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }

    /**
     * After the base frame, draws a marker for each keyframe whose tag is independent. Keys with
     * no tag are skipped, and a non-null tag is cast to AnimationTagInfo.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        CaptionLiteObject captionSticker = mStickerInfo.getLiteObject();
        if (captionSticker == null) {
            return;
        }
        List<AnimationObject> animations = captionSticker.getAnimations();
        if (animations == null) {
            return;
        }
        for (int i = 0; i < animations.size(); i++) {
            AnimationObject keyframe = animations.get(i);
            if (keyframe.getTag() == null) {
                continue;
            }
            AnimationTagInfo animationTagInfo = (AnimationTagInfo) keyframe.getTag();
            if (!animationTagInfo.isIndependence()) {
                continue;
            }
            // If the item was only moved and not resized, its current start is used, so the
            // markers follow the drag. During a resize they stay tied to the committed start.
            long time = mStickerInfo.getStart();
            if (mStickerInfo.getEnd() - mStickerInfo.getStart() == getTimelineEnd() - getTimelineStart()) {
                time = getTimelineStart();
            }
            drawKeyframeItem(canvas, (int) (time + EditorUtils.secondsToMillis(keyframe.getAtTime())), i);
        }
    }

    /**
     * Cuts the sticker at the scroll position. This item keeps start..scroll and the new copy
     * takes scroll..old end. Both are then removed and exported again, and the timeline scrolls to
     * the copy.
     */
    @Override
    public boolean split() {
        StickerInfo base = this.mStickerInfo.toNew();
        base.setId(EditorUtils.millisSuffix());
        base.setTimelineRange(mListener.getScrollPosition(false), base.getEnd());
        base.setRectOriginal(mStickerInfo.getRectOriginal());
        // This must come before splitSticker, which uses this item's new, shorter duration as the
        // split point.
        this.mStickerInfo.setTimelineRange(this.mStickerInfo.getStart(),
                mListener.getScrollPosition(false));
        splitSticker(this.mStickerInfo, base);
        mVirtualVideo.removeSticker(base.getLiteObject());
        mVirtualVideo.removeSticker(this.mStickerInfo.getLiteObject());
        ArrayList<StickerInfo> datas = new ArrayList<>();
        datas.add(base);
        datas.add(this.mStickerInfo);
        StickerExporter exporter = new StickerExporter(mContext, datas, mWidth, mHeight);
        exporter.saveStickers(mVirtualVideo);
        mListener.scrollToItem(base, false);
        return true;
    }

    /**
     * Divides the keyframes of the first part (stickerInfoNext) at its duration. Example: a 0–6000
     * ms sticker split at 2000 ms with inner keys at 1.0 and 3.5 s. The key at 1.0 stays with the
     * first part. The key at 3.5 moves to the second part at 1.5, which is stored on
     * stickerInfoCurrent.
     */
    private void splitSticker(StickerInfo stickerInfoNext, StickerInfo stickerInfoCurrent) {
        CaptionLiteObject spc = stickerInfoNext.getLiteObject();
        CaptionLiteObject spcc = stickerInfoCurrent.getLiteObject();
        if (spc == null || spcc == null) {
            return;
        }

        List<AnimationObject> list = spc.getAnimations();
        if (null == list || list.size() <= 0) {
            return;
        }

        // 特殊处理关键帧
        List<AnimationObject> listCurrent = new ArrayList<>();
        List<AnimationObject> listNext = new ArrayList<>();

        // Only inner keys are divided; the first and last keys are rebuilt for each part below.
        for (int i = 1; i < list.size() - 1; i++) {
            AnimationObject ko = list.get(i);
            if (ko.getAtTime() >= EditorUtils.millisToSeconds(stickerInfoNext.getDuration())) {
                ko.setAtTime(ko.getAtTime() - EditorUtils.millisToSeconds(stickerInfoNext.getDuration()));
                listNext.add(ko);
            } else {
                listCurrent.add(ko);
            }
        }

        //前面的关键帧
        if (listCurrent.size() > 0) {
            // Boundary keys at 0 and at the split point copy the position and rotation of the
            // first and last kept keys. No tags are set on them.
            AnimationObject startCurrentKy = listCurrent.get(0);

            AnimationObject startSplitKy = new AnimationObject(0);
            startSplitKy.setRectPosition(startCurrentKy.getRectPosition());
            startSplitKy.setRotate(startCurrentKy.getRotate());

            AnimationObject endCurrentKy = listCurrent.get(listCurrent.size() - 1);
            AnimationObject endSplitKy = new AnimationObject(EditorUtils.millisToSeconds(stickerInfoNext.getDuration()));
            endSplitKy.setRectPosition(endCurrentKy.getRectPosition());
            endSplitKy.setRotate(endCurrentKy.getRotate());

            listCurrent.add(0, startSplitKy);
            listCurrent.add(endSplitKy);
            spc.setAnimations(listCurrent);
        } else {
            spc.setAnimations(null);
        }

        //后面的关键帧
        if (listNext.size() > 0) {
            AnimationObject startNextKy = listNext.get(0);
            AnimationObject startSplitKy = new AnimationObject(0);
            startSplitKy.setRectPosition(startNextKy.getRectPosition());
            startSplitKy.setRotate(startNextKy.getRotate());

            AnimationObject endNextKy = listNext.get(listNext.size() - 1);
            // The end key of the second part sits at its own duration, 4.0 s in the example.
            AnimationObject endSplitKy = new AnimationObject(EditorUtils.millisToSeconds(stickerInfoCurrent.getDuration()));
            endSplitKy.setRectPosition(endNextKy.getRectPosition());
            endSplitKy.setRotate(endNextKy.getRotate());

            listNext.add(0, startSplitKy);
            listNext.add(endSplitKy);
            spcc.setAnimations(listNext);
        } else {
            spcc.setAnimations(null);
        }
    }

    /**
     * stickerInfo must not be null, since its id is read right away. restore then sets the level
     * and timeline range from it.
     */
    public TimeDataSticker(Context context, StickerInfo stickerInfo, int index) {
        super(context);
        this.mPaint = new Paint();
        if (null != stickerInfo && null != mStickerInfo) {
            stickerInfo.setAddTime(this.mStickerInfo.getAddTime());
        }
        this.mStickerInfo = stickerInfo;
        this.mId = stickerInfo.getId();
        this.mColor = ScreenConfig.stickerColor;
        this.mTime = (int) (stickerInfo.getEnd() - stickerInfo.getStart());
        this.mIndex = index;
        this.mType = 31;
        this.restore();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * Returns true when the keyframe state has changed at the playhead time timeLine (ms). With no
     * key selected, that means landing on an inner keyframe. With a key selected, it means moving
     * more than the snap threshold away from it.
     */
    @Override
    public boolean isFreshKeyframe(int timeLine) {
        if (mCurrentKeyRectF.width() == 0) {
            int curInTime;
            CaptionLiteObject captionSticker = mStickerInfo.getLiteObject();
            if (captionSticker == null) {
                return false;
            }
            List<AnimationObject> list = captionSticker.getAnimations();
            if (null == list) {
                return false;
            }
            // Keyframe times are relative to the committed sticker start, so the playhead is
            // converted to that base first.
            curInTime = (int) (timeLine - mStickerInfo.getStart());
            for (int i = 1; i < list.size() - 1; i++) {
                AnimationObject ko = list.get(i);
                int time = EditorUtils.secondsToMillis(ko.getAtTime());
                if (judgeKey(time, curInTime)) {
                    return true;
                }
            }
        } else {
            int centerX = (int) mCurrentKeyRectF.centerX();
            // The selected key's time comes from the horizontal center of its marker rectangle.
            int timeMillis = calculationTime(centerX);
            if (Math.abs(timeLine - timeMillis) > KeyframeHandler.snapThreshold) {
                return true;
            }
        }
        return false;
    }
}
