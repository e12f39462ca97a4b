/*
 * Adapts a GraffitiInfo and its bitmap into a timeline item drawn as that bitmap. The constructor
 * reads the id and the length from timelineFrom to timelineTo, and restore copies the level and
 * that range into the base item. apply writes the edits back. Only when setVirtualVideoView has
 * supplied both the engine and the view does apply also update the sticker and refresh the
 * preview. onCopy clones the graffiti into a new item at the current scroll position.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.model.GraffitiInfo;

import app.media.EditorUtils;
import app.media.ScreenConfig;

public class TimeDataGraffiti extends TimeDataInfo<GraffitiInfo> {
    private GraffitiInfo mGraffitiInfo;
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;

    /**
     * Copies base state from the source and shares its GraffitiInfo. The engine and view
     * references are not carried over, so a clone's apply changes only the model until
     * setVirtualVideoView is called.
     */
    private TimeDataGraffiti(TimeDataGraffiti data) {
        super(data.mContext);
        if (data.mGraffitiInfo != null && this.mGraffitiInfo != null) {
            data.mGraffitiInfo.setAddTime(this.mGraffitiInfo.getAddTime());
        }
        this.mId = data.mId;
        this.mColor = data.mColor;
        this.mName = data.mName;
        this.mBitmap = data.mBitmap;
        this.mTime = data.mTime;
        this.mIndex = data.mIndex;
        this.mType = data.mType;
        this.mLevel = data.mLevel;
        this.setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        this.mGraffitiInfo = data.mGraffitiInfo;
    }

    public TimeDataGraffiti(Context context, GraffitiInfo graffitiInfo, Bitmap bitmap, int index) {
        super(context);
        if (graffitiInfo != null && this.mGraffitiInfo != null) {
            graffitiInfo.setAddTime(this.mGraffitiInfo.getAddTime());
        }
        mGraffitiInfo = graffitiInfo;
        mId = graffitiInfo.getId();
        mBitmap = bitmap;
        mColor = ScreenConfig.DEFAULT_GRAFFITI_COLOR;
        // Length in timeline units; for example, 500 to 2500 gives 2000.
        mTime = mGraffitiInfo.getTimelineTo() - mGraffitiInfo.getTimelineFrom();
        mIndex = index;
        mType = 12;
        // 初始化数据信息
        restore();
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataGraffiti(this);
    }

    @Override
    public GraffitiInfo getData() {
        return mGraffitiInfo;
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // Both branches write the range; only the level depends on the flag.
        if (isApplyLevel) {
            mGraffitiInfo.setLevel(mLevel);
            mGraffitiInfo.setTimelineFrom(getTimelineStart());
            mGraffitiInfo.setTimelineTo(getTimelineEnd());
        } else {
            mGraffitiInfo.setTimelineFrom(getTimelineStart());
            mGraffitiInfo.setTimelineTo(getTimelineEnd());
        }
        // Both the engine and the view must be set; otherwise only the model changes.
        if (mVirtualVideo != null && mVirtualVideoView != null) {
            mVirtualVideo.updateSticker(mGraffitiInfo.getLiteObject());
            mVirtualVideoView.refreshPreview();
        }
    }

    @Override
    public void setRealLevel(int level) {
        // Records the current time only while addTime is still 0, and keeps that stamp afterwards.
        if (mGraffitiInfo.getAddTime() == 0) {
            mGraffitiInfo.setAddTime(System.currentTimeMillis());
        }
        mGraffitiInfo.setLevel(mLevel);
    }

    @Override
    public int getOldStart() {
        return mGraffitiInfo.getTimelineFrom();
    }

    @Override
    public int getOldEnd() {
        return mGraffitiInfo.getTimelineTo();
    }

    @Override
    public int getOldLevel() {
        return mGraffitiInfo.getLevel();
    }

    @Override
    public boolean onCopy(int videoDuration) {
        // The copy gets a new id from millisSuffix and the default graffiti level.
        GraffitiInfo copyData = this.mGraffitiInfo.clone();
        copyData.setId(EditorUtils.millisSuffix());
        copyData.setLevel(ScreenConfig.DEFAULT_GRAFFITI_LEVEL);
        // Example: 1000 to 3000 copied at scroll 7000 in an 8000 video becomes 7000 to 8000. A
        // videoDuration of 0 or less skips the clamp.
        int duration = mGraffitiInfo.getTimelineTo() - mGraffitiInfo.getTimelineFrom();
        int start = mListener.getScrollPosition(false);
        int end = start + duration;
        if (videoDuration > 0 && end > videoDuration) {
            end = videoDuration;
        }
        copyData.setTimelineFrom(start);
        copyData.setTimelineTo(end);
        // The copy's range is set before this check, but an empty range still returns false
        // without notifying the listener or the engine.
        if (end <= start) {
            return false;
        }
        mListener.scrollToItem(copyData, true);
        // mVirtualVideo must already have been set through setVirtualVideoView for this path.
        mVirtualVideo.updateSticker(copyData.getLiteObject());
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 10;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {

    }

    @Override
    public void restore() {
        setLevel(mGraffitiInfo.getLevel());
        this.setTimeLine(mGraffitiInfo.getTimelineFrom(), mGraffitiInfo.getTimelineTo());
    }

    /**
     * The engine comes first and the view second, the reverse of the order in setVirtual in the
     * effect and filter items.
     */
    public void setVirtualVideoView(VirtualVideo video, VirtualVideoView videoView) {
        this.mVirtualVideoView = videoView;
        this.mVirtualVideo = video;
    }
}
