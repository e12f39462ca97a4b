/*
 * Adapts a FilterInfo into a timeline item whose colour, name and type come from the caller.
 * restore copies the filter's level, start and end into the base item. apply writes the edited
 * values back through setLineTime; when setVirtual has supplied a VirtualVideo, it also updates
 * that engine's adjust object, or else its filter object. Clones share the FilterInfo, and onCopy
 * always reports failure.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.model.FilterInfo;

/**
 * 视频滤镜
 */
public class TimeDataFilter extends TimeDataInfo<FilterInfo> {
    private FilterInfo mFilterInfo;
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;

    /**
     * Copies base state from the source, including edits that have not been applied, and shares
     * its FilterInfo and preview references.
     */
    private TimeDataFilter(TimeDataFilter data) {
        super(data.mContext);
        this.mId = data.mId;
        this.mColor = data.mColor;
        this.mName = data.mName;
        this.mBitmap = data.mBitmap;
        this.mTime = data.mTime;
        this.mIndex = data.mIndex;
        this.mType = data.mType;
        this.mLevel = data.mLevel;
        this.setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        this.setVirtual(data.mVirtualVideoView, data.mVirtualVideo);
        this.mFilterInfo = data.mFilterInfo;
    }

    public TimeDataFilter(Context context, FilterInfo info, int color, String name, int index, int type) {
        super(context);
        this.mFilterInfo = info;
        this.mId = info.getId();
        this.mColor = color;
        this.mName = name;
        // Length from the filter's times; for example, 1000 to 4000 gives 3000.
        mTime = mFilterInfo.getEndTime() - mFilterInfo.getStartTime();
        this.mIndex = index;
        this.mType = type;
        // 初始化数据信息
        restore();
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataFilter(this);
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }

    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            mFilterInfo.setLevel(mLevel);
        }
        mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
        // An adjust object takes precedence. The filter object is pushed only when no adjust
        // object exists, and with neither one the engine is not updated.
        if (mVirtualVideo != null && mFilterInfo.getAdjustObject() != null) {
            mVirtualVideo.updateAdjustObject(mFilterInfo.getAdjustObject());
        } else if (mVirtualVideo != null && mFilterInfo.getFilterObject() != null) {
            mVirtualVideo.updateFilterObject(mFilterInfo.getFilterObject());
        }
    }

    @Override
    public void setRealLevel(int level) {
        // Writes the item's current level into the filter.
        mFilterInfo.setLevel(mLevel);
    }

    @Override
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public int getOldEnd() {
        return mFilterInfo.getEndTime();
    }

    @Override
    public int getOldLevel() {
        return mFilterInfo.getLevel();
    }

    @Override
    public boolean onCopy(int videoDuration) {
        // Always false, so no duplicate is created for filters.
        return false;
    }

    @Override
    public int delete() {
        super.delete();
        // Returns the fixed value 6 after the base delete has run.
        return 6;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {

    }

    @Override
    public void restore() {
        setLevel(mFilterInfo.getLevel());
        this.setTimeLine(mFilterInfo.getStartTime(), mFilterInfo.getEndTime());
    }

    public void setVirtual(VirtualVideoView view, VirtualVideo video) {
        this.mVirtualVideoView = view;
        this.mVirtualVideo = video;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }
}
