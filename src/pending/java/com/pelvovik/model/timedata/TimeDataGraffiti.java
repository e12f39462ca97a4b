/*
 * Wraps a GraffitiInfo as a timeline item of type 12 that is drawn as its bitmap. Edits change the
 * item's own span and level. Apply writes them into the GraffitiInfo and, once setVirtualVideoView
 * has supplied both video objects, pushes the updated object to the video and refreshes the view.
 * onCopy builds a new GraffitiInfo at the listener's insert time and hands it to the listener.
 * restore reloads state from the GraffitiInfo, and a clone shares the same GraffitiInfo with its
 * source.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvovik.model.GraffitiInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import base.util.common.Config;
import base.util.common.TimeUtils;

/**
 * 涂鸦
 */
public class TimeDataGraffiti extends TimeDataInfo<GraffitiInfo> {
    private GraffitiInfo mGraffitiInfo;
    /**
     * Both video references stay null until setVirtualVideoView is called, and apply and onCopy
     * skip video updates while they are null.
     */
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;

    public TimeDataGraffiti(Context context, GraffitiInfo graffitiInfo, Bitmap btm, int index) {
        super(context);
        if (graffitiInfo != null && mGraffitiInfo != null) {
            graffitiInfo.setAddTime(mGraffitiInfo.getAddTime());
        }
        mGraffitiInfo = graffitiInfo;
        mId = graffitiInfo.getId();
        mBitmap = btm;
        mColor = Config.DEFAULT_COLOR;
        // Duration is timelineTo minus timelineFrom of the graffiti.
        mTime = graffitiInfo.getTimelineTo() - graffitiInfo.getTimelineFrom();
        mIndex = index;
        mType = 12;
        restore();
    }

    private TimeDataGraffiti(TimeDataGraffiti timeData) {
        super(timeData.mContext);
        if (timeData.mGraffitiInfo != null && mGraffitiInfo != null) {
            timeData.mGraffitiInfo.setAddTime(mGraffitiInfo.getAddTime());
        }
        mId = timeData.mId;
        mColor = timeData.mColor;
        mName = timeData.mName;
        mBitmap = timeData.mBitmap;
        mTime = timeData.mTime;
        mIndex = timeData.mIndex;
        mType = timeData.mType;
        mLevel = timeData.mLevel;
        setTimeLine(getTimelineStart(), getTimelineEnd());
        mGraffitiInfo = timeData.mGraffitiInfo;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawBitmap(canvas);
    }

    @Override
    public void apply(boolean check) {
        // Only a checked apply copies the level, while the timeline span is written in both
        // branches.
        if (check) {
            mGraffitiInfo.setLevel(mLevel);
            mGraffitiInfo.setTimelineFrom(getTimelineStart());
            mGraffitiInfo.setTimelineTo(getTimelineEnd());
        } else {
            mGraffitiInfo.setTimelineFrom(getTimelineStart());
            mGraffitiInfo.setTimelineTo(getTimelineEnd());
        }
        // Both references are needed, because one receives the updated object and the other
        // redraws.
        if (mVirtualVideo != null && mVirtualVideoView != null) {
            mVirtualVideo.updateSubtitleObject(mGraffitiInfo.getLiteObject());
            mVirtualVideoView.refresh();
        }
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataGraffiti(this);
    }


    @Override
    public int delete() {
        super.delete();
        // Returns the fixed code 10 once the base class delete has run.
        return 10;
    }

    @Override
    public GraffitiInfo getData() {
        return mGraffitiInfo;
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
    public int getOldStart() {
        return mGraffitiInfo.getTimelineFrom();
    }

    @Override
    public boolean onCopy(int timeEnd) {
        GraffitiInfo cloneItem = mGraffitiInfo.clone();
        cloneItem.setId(TimeUtils.generateId());
        // The copy gets a fresh id and the default level instead of the source's values.
        cloneItem.setLevel(Config.DEFAULT_LEVEL);
        // The copy keeps the source duration. For example, a source from 1000 to 4000 gives 3000,
        // so with an insert time of 8000 the copy runs from 8000 to 11000.
        int insertTime = mGraffitiInfo.getTimelineTo() - mGraffitiInfo.getTimelineFrom();
        int start = mListener.getInsertTime(false);
        int from = start + insertTime;
        // A positive timeEnd caps the copy's end, so with timeEnd 10000 the copy above becomes
        // 8000 to 10000. A timeEnd of zero or less sets no cap.
        if (timeEnd > 0) {//指定结束范围，但是不能超过这个范围
            if (from > timeEnd) {
                from = timeEnd;
            }
        }
        cloneItem.setTimelineFrom(start);
        cloneItem.setTimelineTo(from);
        // If the capped end falls at or before the start, the copy has no length and nothing is
        // added, so the listener only receives spans of positive length.
        if (from <= start) return false;
        mListener.addGraffiti(cloneItem, true);
        //更新运算
        if (mVirtualVideo != null) mVirtualVideo.updateSubtitleObject(cloneItem.getLiteObject());
        return true;
    }


    @Override
    public void restore() {
        setLevel(mGraffitiInfo.getLevel());
        setTimeLine(mGraffitiInfo.getTimelineFrom(), mGraffitiInfo.getTimelineTo());
    }

    @Override
    public void setRealLevel(int level) {
        // AddTime is stamped once, the first time a level is set, and a nonzero value is kept.
        if (mGraffitiInfo.getAddTime() == 0) {
            mGraffitiInfo.setAddTime(System.currentTimeMillis());
        }
        mGraffitiInfo.setLevel(mLevel);
    }

    public void setVirtualVideoView(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView) {
        mVirtualVideoView = virtualVideoView;
        mVirtualVideo = virtualVideo;
    }
}
