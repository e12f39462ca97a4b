/*
 * Represents one collage item as a block on the editor timeline and keeps that block in sync with
 * its CollageInfo. The constructor and restore() copy the item's start, end and level into the
 * base class. Dragging then changes only those timeline values, and apply() writes them back,
 * re-timing the keyframes first and then handing the media to VirtualVideo. Drawing shows the
 * name, then a strip of thumbnails from ThumbCache masked to a rounded rectangle. On a cache miss
 * a CollageThumbLoader request is queued. When the block is selected, its frame and keyframe
 * markers are drawn.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.view.widgets.EditMenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.editor.controller.KeyframeHandler;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.thumbcache.ThumbCache;
import app.editor.log.UiLogger;

public class TimeDataCollage extends TimeDataInfo<CollageInfo> {

    /**
     * Horizontal pixel phase of the repeated tiles for a static image. setImageTrimDistance keeps
     * it strictly between -itemSize and itemSize.
     */
    private float mImageTrimDistance = 0;
    private CollageInfo mCollageInfo;
    /**
     * These scratch rectangles are reused on every draw. mRectShow is the source crop within a
     * thumbnail, and mRectImage is the destination on the canvas.
     */
    private RectF mRectImage = new RectF();
    private RectF mRectPIP = new RectF();
    private Rect mRectShow = new Rect();
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;
    /**
     * DST_IN keeps the pixels already drawn only where the mask drawn with it is opaque.
     * drawCollage uses it to cut the thumbnail strip to a rounded shape.
     */
    private Xfermode mXfermodePIP;

    public TimeDataCollage(Context context, CollageInfo info, int index) {
        super(context);

        if (null != info && null != mCollageInfo) {
            info.setAddTime(mCollageInfo.getAddTime());
        }

        mCollageInfo = info;

        // info must be non-null, because its id, media object and times are read directly.
        mId = info.getId();
        mColor = ScreenConfig.COLOR_COLLAGE;
        mTime = EditorUtils.secondsToMillis(info.getMediaObject().getDuration());
        UiLogger.logLink("TimeDataCollage " + mTime);
        mIndex = index;
        mType = 5;
        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mLevel = info.getLevel();
        // Sets the starting timeline span and level from the committed values in info.
        restore();
    }

    /**
     * The copy shares the same CollageInfo, bitmap and video references as the source. Edits
     * applied through either block therefore reach the same model.
     */
    private TimeDataCollage(TimeDataCollage timeData) {
        super(timeData.mContext);
        mId = timeData.mId;
        mColor = timeData.mColor;
        mName = timeData.mName;
        mBitmap = timeData.mBitmap;
        mTime = timeData.mTime;
        mIndex = timeData.mIndex;
        mType = timeData.mType;
        mLevel = timeData.mLevel;
        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        setTimeLine(timeData.getTimelineStart(), timeData.getTimelineEnd());

        if (null != timeData.mCollageInfo && null != mCollageInfo) {
            timeData.mCollageInfo.setAddTime(mCollageInfo.getAddTime());
        }

        mCollageInfo = timeData.mCollageInfo;
        setVirtual(timeData.mVirtualVideoView, timeData.mVirtualVideo);
    }

    public void setVirtual(VirtualVideoView videoView, VirtualVideo virtualVideo) {
        mVirtualVideoView = videoView;
        mVirtualVideo = virtualVideo;
    }

    @Override
    public boolean onCopy(int type) {
        return false;
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataCollage(this);
    }

    @Override
    public CollageInfo getData() {
        return mCollageInfo;
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // An empty current-key rectangle means no key is selected. In that case every inner
        // keyframe is tested against the time.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationGroup> animGroups = mCollageInfo.getMediaObject().getAnimGroups();
            List<AnimationObject> animationObjects = null;
            if (animGroups != null && animGroups.size() > 0) {
                animationObjects = animGroups.get(0).getAnimationObjects();
            }
            if (animationObjects != null) {
                // Keyframe times are relative to the collage start. For example, with start 2000
                // and time 3500 the relative time is 1500, which matches a key at 1.5 s.
                int relTime = (int) (time - mCollageInfo.getStart());
                // The first and last animation objects are skipped, so only inner keys count.
                for (int i = 1; i < animationObjects.size() - 1; i++) {
                    int animTime = EditorUtils.secondsToMillis(animationObjects.get(i).getAtTime());
                    if (judgeKey(animTime, relTime)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // With a key selected, the check is true only when the time is more than snapThreshold
        // away from the time at the key rectangle's centre.
        return Math.abs(time - calculationTime((int) mCurrentKeyRectF.centerX())) > KeyframeHandler.snapThreshold;
    }

    @Override
    public void setRealLevel(int level) {
        // Writes the block's current mLevel into the collage info.
        mCollageInfo.setLevel(mLevel);
    }

    @Override
    public void setBtnKeyframe(EditMenuItem view) {
        mBtnKeyframe = view;
    }

    @Override
    public void restore() {
        setLevel(mCollageInfo.getLevel());
        setTimeLine((int) mCollageInfo.getStart(), (int) mCollageInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return (int) mCollageInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mCollageInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mCollageInfo.getLevel();
    }

    public CollageInfo getCollageInfo() {
        return mCollageInfo;
    }

    private void drawCollage(Canvas canvas) {
        // The layer confines the later DST_IN mask to this block's pixels. sc is 0 when no layer
        // is saved, and it is then never used.
        int sc = isSaveLayer() ? canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG) : 0;
        mDataPaint.setXfermode(null);

        // Nothing is visible, so the layer is closed before returning early.
        if (mShowRectF.width() <= 0) {
            if (isSaveLayer()) {
                canvas.restoreToCount(sc);
            }
            return;
        }
        // Destination rows are inset by 6 px top and bottom, and shifted by the view's vertical
        // scroll mStartY.
        mRectImage.set(0, mShowRectF.top + 6 - mStartY,
                0, mShowRectF.bottom - 6 - mStartY);
        Bitmap thumb = null;
        // loadTime is the milliseconds one thumbnail width covers at zoom 1 (1000 ms, as a
        // thumbnail is itemSize px). space scales the same span by zoomTime.
        final int loadTime = (int) (EditorUtils.secondsToMillis(1f) * (ScreenConfig.itemSize * 1.0f / ScreenConfig.itemSize));
        final int space = (int) (EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * (ScreenConfig.itemSize * 1.0f / ScreenConfig.itemSize));

        float paintWidth = 0;
        float paintOffset = 0;
        List<Integer> time = mCollageInfo.getTime();
        if (time != null && time.size() > 0) {
            MediaObject object = mCollageInfo.getMediaObject();
            // Take the first cached thumbnail as the fallback image
            for (int i = 0; i < time.size(); i++) {
                // Integer division floors to a multiple of loadTime, and then half a bucket is
                // added. For example, with space 2000 and loadTime 1000, i=1 gives 2*1000+500 =
                // 2500.
                int temp = (i * space / loadTime) * loadTime + loadTime / 2;
                Bitmap cached = ThumbCache.getInstance().get(mCollageInfo.getKey(temp));
                if (cached != null) {
                    thumb = Bitmap.createBitmap(cached);
                    // Setting i past the end stops at the first cached hit.
                    i = time.size();
                }
            }

            if (thumb == null || thumb.isRecycled()) {
                // With no cached thumbnail, all thumbs for this item are requested. Neither the
                // strip nor the mask is drawn this pass.
                CollageThumbLoader.getInstance().loadItemThumbs(mCollageInfo);
            } else {
                // A still image repeats the same thumbnail across the whole block, shifted by
                // mImageTrimDistance.
                if (EditorUtils.isStaticImage(object)) {
                    int index = -1;
                    // index starts one tile to the left so that a partly scrolled-in tile is
                    // drawn. Setting it to -100 ends the loop.
                    while (index >= -1) {
                        mRectShow.set(0, 0, ScreenConfig.itemSize, ScreenConfig.thumbHeight);
                        paintWidth = ScreenConfig.itemSize * index + mImageTrimDistance;
                        index++;
                        paintOffset = ScreenConfig.itemSize * index + mImageTrimDistance;
                        if (paintOffset <= 1) continue;
                        // Left edge clipping example with itemSize 100, trim -30 and width 250.
                        // Tile 0 spans -30..70, so the source left becomes 100-70+1 = 31 and the
                        // destination is 1..70, each 69 px wide.
                        if (paintWidth <= 1) {
                            mRectShow.left = (int) (ScreenConfig.itemSize - paintOffset + 1);
                            paintWidth = 1;
                        }
                        // Right edge clipping, continuing that example. Tile 2 spans 170..270, so
                        // the source right becomes 100-270+249 = 79 and the destination ends at
                        // 249. This is the last tile.
                        if (paintWidth <= mShowRectF.width() && paintOffset >= mShowRectF.width() - 1) {
                            mRectShow.right = (int) (ScreenConfig.itemSize - paintOffset + mShowRectF.width() - 1);
                            paintOffset = mShowRectF.width() - 1;
                            index = -100;
                        }
                        if (paintWidth >= mShowRectF.width() - 1) {
                            index = -100;
                            continue;
                        }

                        mRectImage.left = paintWidth + mShowRectF.left;
                        mRectImage.right = paintOffset + mShowRectF.left;

                        if (!thumb.isRecycled()) {
                            canvas.drawBitmap(thumb, mRectShow, mRectImage, mDataPaint);
                        }
                    }
                } else {
                    int trim;
                    UiLogger.logLink("drawCollage " + object.getSpeed());
                    final float thumScale = object.getSpeed();
                    // Move status 3 uses only the media's own trim start. Otherwise the timeline
                    // start's offset from the media start time is added.
                    if (3 == mMoveStatue) {
                        trim = EditorUtils.secondsToMillis(object.getTrimStart());
                    } else {
                        trim = EditorUtils.secondsToMillis(object.getTrimStart()) + getTimelineStart() - EditorUtils.secondsToMillis(object.getStartTime());
                    }
                    UiLogger.logLink("drawCollage start " + trim);
                    // This is the pixel shift of the first tile, so that trimmed-away media
                    // scrolls off the left. For example, trim 1500, space 1000 and itemSize 100
                    // give -150.
                    int start = -(int) (trim / (0f + space) * ScreenConfig.itemSize);

                    UiLogger.logLink("drawCollage " + time.size());

                    int i = 0;
                    // i is capped at ten times the thumbnail count. Setting it to -1 ends the loop
                    // once the right edge is reached.
                    while (i < time.size() * 10 && i >= 0) {
                        // Tile i shows media time i*space scaled by speed. Unlike the fallback
                        // search, the float division here does not floor to a bucket. For example,
                        // i=2, space 1000 and speed 1.5 give absTime 3000 and temp 3500.
                        float absTime = i * space * thumScale;
                        int temp = (int) (absTime / (0f + loadTime) * loadTime + loadTime / 2);
                        // Tiles past the last listed thumbnail time reuse the last one.
                        if (temp > time.get(time.size() - 1))
                            temp = time.get(time.size() - 1);
                        Bitmap itemThumb = ThumbCache.getInstance().get(mCollageInfo.getKey(temp));
                        // On a cache miss this one frame is queued for loading, and the fallback
                        // thumbnail is drawn meanwhile.
                        if (itemThumb == null) {
                            CollageThumbLoader.getInstance().loadThumb(mCollageInfo.getThumbTime(temp), mCollageInfo.getKey(temp));
                            itemThumb = thumb;
                        }

                        mRectShow.set(0, 0, ScreenConfig.itemSize, ScreenConfig.thumbHeight);
                        // A recycled bitmap skips drawing, but i still advances at the end of the
                        // loop.
                        if (!itemThumb.isRecycled()) {
                            paintWidth = ScreenConfig.itemSize * i + start;
                            i++;
                            paintOffset = ScreenConfig.itemSize * i + start;
                            // Tiles entirely left of the block are skipped. The clipping below
                            // mirrors the static-image case.
                            if (paintOffset < 0) continue;

                            if (paintWidth <= 1) {
                                mRectShow.left = (int) (ScreenConfig.itemSize - paintOffset + 1);
                                paintWidth = 1;
                            }
                            if (paintWidth <= mShowRectF.width() && paintOffset >= mShowRectF.width() - 1) {
                                mRectShow.right = (int) (ScreenConfig.itemSize - paintOffset + mShowRectF.width() - 1);
                                paintOffset = mShowRectF.width() - 1;
                                i = -1;
                            }
                            if (paintWidth >= mShowRectF.width()) {
                                i = -1;
                                continue;
                            }

                            mRectImage.left = paintWidth + mShowRectF.left;
                            mRectImage.right = paintOffset + mShowRectF.left;

                            if (!itemThumb.isRecycled()) {
                                canvas.drawBitmap(itemThumb, mRectShow, mRectImage, mDataPaint);
                            }
                            continue;
                        }
                        i++;
                    }
                }

                // Clip the thumbnails to a rounded rectangle
                mDataPaint.setXfermode(mXfermodePIP);
                // The mask matches the strip's vertical inset and is narrowed by 1 px on each
                // side.
                mRectPIP.set(mShowRectF.left + 1, mShowRectF.top + 6 - mStartY, mShowRectF.right - 1, mShowRectF.bottom - 6 - mStartY);
                // A new mask bitmap is allocated on every draw at the rectangle's integer size.
                Bitmap bitmap1 = getBitmapRoundRect((int) mRectPIP.width(), (int) mRectPIP.height());
                if (bitmap1 != null) {
                    canvas.drawBitmap(bitmap1, null, mRectPIP, mDataPaint);
                }

                // The Xfermode is reset so that later drawing with the shared paint is not masked.
                mDataPaint.setXfermode(null);
            }
        }
        if (isSaveLayer()) {
            canvas.restoreToCount(sc);
        }
    }

    private Bitmap getBitmapRoundRect(int w, int h) {
        // Zero or negative sizes fall back to 50 px, because createBitmap needs positive
        // dimensions.
        if (w <= 0) {
            w = 50;
        }
        if (h <= 0) {
            h = 50;
        }
        Bitmap bitmap = null;
        Paint paint;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(0xffffffff);

            canvas.drawRoundRect(new RectF(0, 0, w, h), 10, 10, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    public void onDrawData(Canvas canvas) {
        // The name is drawn first, and the thumbnail strip is drawn after it.
        drawName(canvas);
        drawCollage(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // The frame and keyframe markers appear only on the selected block.
        if (mSelected) {
            drawFrame(canvas);
        }
    }

    public void setImageTrimDistance(int distance) {
        // Java's % keeps the sign of the dividend. For example, (0 + 40 - 100) % 100 gives -60, so
        // the phase stays within one tile either way.
        mImageTrimDistance = (mImageTrimDistance + mShowRectF.left - distance) % ScreenConfig.itemSize;
    }

    private void updateKeyFrame(CollageInfo model, float start, float end) {
        if (model == null) return;
        List<AnimationGroup> animGroups = model.getMediaObject().getAnimGroups();
        List<AnimationObject> animationObjects = null;
        if (animGroups != null && animGroups.size() > 0) {
            animationObjects = animGroups.get(0).getAnimationObjects();
        }
        if (animationObjects == null || animationObjects.size() <= 0) {
            return;
        }
        // offset is how far the new start moved from the committed start, in seconds. The model
        // still holds the old span here.
        float offset = start - EditorUtils.longMillisToSeconds(model.getStart());
        float rear = end - EditorUtils.longMillisToSeconds(model.getEnd());
        float duration = end - start;
        float timelineDuration = EditorUtils.longMillisToSeconds(model.getEnd() - model.getStart());
        // If the span length is unchanged to two decimals, the block was only moved and the keys
        // keep their relative times. For example, 2..6 moved to 3..7 has 4.00 both ways.
        if (new BigDecimal(timelineDuration).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() == new BigDecimal(duration).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) {
            return;
        }
        float atTime = 0;

        List<AnimationObject> list = new ArrayList<>();
        AnimationObject keyObj;
        // Inner keys are shifted in place by -offset. Keys before 0 are dropped, and the scan
        // stops at the first key at or beyond the new duration, so keys are read in ascending
        // order. For example, trimming 2..6 to 3..6 gives offset 1 and duration 3: 0.5 becomes
        // -0.5 and is dropped, 2 becomes 1, and 3.5 becomes 2.5.
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            keyObj = animationObjects.get(i);
            atTime = keyObj.getAtTime() - offset;
            UiLogger.logLink("updateKeyFrame 1 " + atTime);
            keyObj.setAtTime(atTime);
            if (keyObj.getAtTime() < duration) {
                if (keyObj.getAtTime() >= 0) {
                    UiLogger.logLink("updateKeyFrame 2 " + atTime);
                    list.add(keyObj);
                }
            } else {
                break;
            }
        }
        if (list.size() == 1) {
            keyObj = list.get(0);
            // A lone surviving key is kept only if its tag marks it independent. Padding frames at
            // 0 and at duration copy its position and rotation.
            if (keyObj.getTag() instanceof AnimationTagInfo && ((AnimationTagInfo) keyObj.getTag()).isIndependence()) {
                if (keyObj.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                    AnimationObject linearObject = new AnimationObject(0);
                    linearObject.setTag(new AnimationTagInfo(1, false));
                    linearObject.setRectPosition(keyObj.getRectPosition());
                    linearObject.setRotate(keyObj.getRotate());
                    list.add(linearObject);
                }
                if (keyObj.getAtTime() != duration) {
                    AnimationObject linearObject = new AnimationObject(duration);
                    linearObject.setTag(new AnimationTagInfo(1, false));
                    linearObject.setRectPosition(keyObj.getRectPosition());
                    linearObject.setRotate(keyObj.getRotate());
                    list.add(linearObject);
                }
                if (list.size() > 2) {
                    // Sorting by atTime puts the padding frames before and after the key.
                    Collections.sort(list, new Comparator<AnimationObject>() {
                        @Override
                        public int compare(AnimationObject s1, AnimationObject s2) {
                            if (null != s1 && null != s2) {
                                return (s1.getAtTime() < s2.getAtTime() ? -1 : 1);
                            } else {
                                return 0;
                            }
                        }
                    });

                    if (list.size() >= 3) {
                        if (duration > -1) {
                            // If the original last frame is not independent, the final entry is
                            // replaced by a frame at duration. That frame copies the
                            // second-to-last entry's position and rotation.
                            AnimationObject lastObj = animationObjects.get(animationObjects.size() - 1);
                            boolean isIndependence = ((AnimationTagInfo) lastObj.getTag()).isIndependence();
                            if (!isIndependence) {
                                AnimationObject animationObject = new AnimationObject(duration);
                                animationObject.setRectPosition(list.get(list.size() - 2).getRectPosition());
                                animationObject.setRotate(list.get(list.size() - 2).getRotate());
                                animationObject.setTag(new AnimationTagInfo(1, false));
                                keyObj = animationObject;
                            } else {
                                keyObj = null;
                            }
                        } else {
                            keyObj = null;
                        }

                        if (keyObj != null) {
                            list.set(list.size() - 1, keyObj);
                        }
                    }
                }
                model.getMediaObject().setAnimations(list);
            } else {
                // A lone key that is not independent leaves no animation at all.
                model.getMediaObject().setAnimations(null);
                return;
            }
        } else if (list.size() > 0) {
            keyObj = list.get(0);
            // With several keys, the list is padded at 0 and at the new duration, each padding frame
            // copying its nearest key.
            if (keyObj.getAtTime() > EditorUtils.millisToSeconds(KeyframeHandler.snapThreshold)) {
                AnimationObject linearObject = new AnimationObject(0);
                linearObject.setRectPosition(keyObj.getRectPosition());
                linearObject.setRotate(keyObj.getRotate());
                linearObject.setTag(new AnimationTagInfo(1, false));
                list.add(0, linearObject);
            }
            // Comparing the last key with duration decides the trailing pad. A key already exactly
            // at duration gets none.
            keyObj = list.get(list.size() - 1);
            if (keyObj.getAtTime() != duration) {
                AnimationObject linearObject = new AnimationObject(duration);
                linearObject.setRectPosition(keyObj.getRectPosition());
                linearObject.setRotate(keyObj.getRotate());
                linearObject.setTag(new AnimationTagInfo(1, false));
                list.add(linearObject);
            }
            model.getMediaObject().setAnimations(list);
        } else {
            // No key fell inside the new span, so an empty list is stored.
            model.getMediaObject().setAnimations(list);
        }

        UiLogger.logLink("updateKeyFrame 3 " + list.size());
    }

    @Override
    public void apply(boolean isTimeline) {
        float start = EditorUtils.millisToSeconds(getTimelineStart());
        float end = EditorUtils.millisToSeconds(getTimelineEnd());
        // This must run before the model's times are updated, because updateKeyFrame measures the
        // shift against the committed start and end.
        updateKeyFrame(mCollageInfo, start, end);
        // A timeline edit commits both position and level. Otherwise the span is applied as a trim
        // change.
        if (isTimeline) {
            mCollageInfo.setLevel(mLevel);
            mCollageInfo.updateLineTime(start, end);
        } else {
            mCollageInfo.updateTrimTime(start, end);
        }

        // The new timing reaches the player only once a VirtualVideo has been attached through
        // setVirtual.
        if (mVirtualVideo != null) {
            mVirtualVideo.updateMediaTimeline(mCollageInfo.getMediaObject());
        }
    }


    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<AnimationGroup> animGroups = mCollageInfo.getMediaObject().getAnimGroups();
        List<AnimationObject> animationObjects = null;
        if (animGroups != null && animGroups.size() > 0) {
            animationObjects = animGroups.get(0).getAnimationObjects();
        }
        if (animationObjects == null) return;
        AnimationObject animationObject;
        for (int i = 0; i < animationObjects.size(); i++) {
            animationObject = animationObjects.get(i);
            // Only frames whose tag marks them independent get a marker. Untagged frames,
            // including the generated pads with tag independence false, are skipped.
            if (null == animationObject.getTag()) {
                continue;
            }
            boolean independence = ((AnimationTagInfo) animationObject.getTag()).isIndependence();
            if (!independence) continue;
            long start = mCollageInfo.getStart();
            // When the span length is unchanged, the block is being moved, so markers follow the
            // live timeline start instead of the committed one.
            if (mCollageInfo.getEnd() - mCollageInfo.getStart() == getTimelineEnd() - getTimelineStart()) {
                start = getTimelineStart();
            }
            drawKeyframeItem(canvas, (int) (start + EditorUtils.secondsToMillis(animationObject.getAtTime())), i);
        }
    }

    @Override
    public int getTimeMax() {
        if (mCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // The latest end reachable for video is start plus the untrimmed playable length, in
            // ms. For example, start 1000, intrinsic 10 s, speed 2 and trimStart 1 give 1000 +
            // 4000 = 5000. Other media return 0.
            int end = (int) (mCollageInfo.getStart() + EditorUtils.secondsToMillis(mCollageInfo.getMediaObject().getIntrinsicDuration() / mCollageInfo.getMediaObject().getSpeed() - mCollageInfo.getMediaObject().getTrimStart()));
            UiLogger.logLink("getTimeMax " + end);
            return end;
        }
        return 0;
    }

    @Override
    public int getTimeMin() {
        if (mCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // The earliest start reachable for video is end minus trimEnd. For example, end 8000
            // and trimEnd 2 s give 6000.
            int start = (int) (mCollageInfo.getEnd() - EditorUtils.secondsToMillis(mCollageInfo.getMediaObject().getTrimEnd()));
            return start;
        }
        return 0;
    }

    @Override
    public boolean judgeKey(int atTime, int time) {
        // The tolerance is inclusive, so a difference of exactly snapThreshold still matches.
        return Math.abs(time - atTime) <= KeyframeHandler.snapThreshold;
    }
}
