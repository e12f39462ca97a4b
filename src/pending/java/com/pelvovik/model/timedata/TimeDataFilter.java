/*
 * Adapts a FilterInfo to the TimeDataInfo timeline item. The constructor fills the shared fields
 * and calls restore to load level and span from the FilterInfo. Edits then change the item's own
 * timeline and level, and apply writes them back into the FilterInfo. Until apply runs, the getOld
 * methods still return the FilterInfo values. A clone shares the same FilterInfo object with its
 * source.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.FilterInfo;

public class TimeDataFilter extends TimeDataInfo<FilterInfo> {
    private FilterInfo mFilterInfo;

    public TimeDataFilter(Context context, FilterInfo filterInfo, int color, String name, int index, int pos) {
        super(context);
        mFilterInfo = filterInfo;
        mId = filterInfo.getId();
        mColor = color;
        mName = name;
        // Duration is end minus start; for example, a filter from 2000 to 5000 gives 3000.
        mTime = filterInfo.getEndTime() - filterInfo.getStartTime();
        mIndex = index;
        // The pos argument is stored as the item type.
        mType = pos;
        restore();
    }

    private TimeDataFilter(TimeDataFilter timeData) {
        super(timeData.mContext);
        mId = timeData.mId;
        mColor = timeData.mColor;
        mName = timeData.mName;
        mBitmap = timeData.mBitmap;
        mTime = timeData.mTime;
        mIndex = timeData.mIndex;
        mType = timeData.mType;
        mLevel = timeData.mLevel;
        setTimeLine(getTimelineStart(), getTimelineEnd());
        mFilterInfo = timeData.mFilterInfo;
    }

    @Override
    public void apply(boolean check) {
        // Only a checked apply copies the level, while the timeline span is written in both
        // branches.
        if (check) {
            mFilterInfo.setLevel(mLevel);
            mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
        } else {
            mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
        }
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataFilter(this);
    }

    @Override
    public int delete() {
        super.delete();
        // Returns the fixed code 6 once the base class delete has run.
        return 6;
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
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
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public boolean onCopy(int timeEnd) {
        return false;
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
        setTimeLine(mFilterInfo.getStartTime(), mFilterInfo.getEndTime());
    }

    @Override
    public void setRealLevel(int level) {
        mFilterInfo.setLevel(mLevel);
    }
}
