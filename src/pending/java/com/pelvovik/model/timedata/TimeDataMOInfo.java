/*
 * Timeline item backed by an MOInfo, the object that holds the real level and time range. The
 * constructor copies the MOInfo's id, level and range into the base fields and marks the item as
 * type 9. apply writes the edited level and range back to the MOInfo and refreshes the preview
 * view. restore reads them back from it. onCopy builds a new MOInfo at the playhead and hands it
 * to the listener. setVirtual supplies the video and view that onCopy and apply use.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.MOInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;

import core.editor.utils.Config;
import core.editor.utils.TimeUtils;

public class TimeDataMOInfo extends TimeDataInfo<MOInfo> {
    private MOInfo mMOInfo;
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;

    public TimeDataMOInfo(Context context, MOInfo MOInfo, String name, int index) {
        super(context);
        this.mMOInfo = MOInfo;
        this.mId = MOInfo.getId();
        this.mName = name;

        // Watermark-style objects get their own track color; every other style gets MO_COLOR.
        if (MOInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal()) {
            this.mColor = Config.WATERMARK_COLOR;
        } else {
            this.mColor = Config.MO_COLOR;
        }
        this.mTime = (int) (MOInfo.getEnd() - MOInfo.getStart());
        this.mIndex = index;
        this.mType = 9;
        this.mLevel = this.mMOInfo.getLevel();
        // Sets the level and time range from the MOInfo, which also recomputes mTime from the
        // stored range.
        restore();
    }

    /**
     * Shares the same MOInfo, view and video, so apply on a clone changes the source's object.
     * mListener is not copied, so a clone has none until setListener is called.
     */
    private TimeDataMOInfo(TimeDataMOInfo infoMo) {
        super(infoMo.mContext);
        this.mId = infoMo.mId;
        this.mColor = infoMo.mColor;
        this.mName = infoMo.mName;
        this.mBitmap = infoMo.mBitmap;
        this.mTime = infoMo.mTime;
        this.mIndex = infoMo.mIndex;
        this.mType = infoMo.mType;
        this.mLevel = infoMo.mLevel;
        setTimeLine(infoMo.getTimelineStart(), infoMo.getTimelineEnd());
        setVirtual(infoMo.mVirtualVideoView, infoMo.mVirtualVideo);
        this.mMOInfo = infoMo.mMOInfo;
    }

    @Override
    public boolean onCopy(int maxTime) {
        MOInfo dataInfo = mMOInfo.clone();
        dataInfo.setId(TimeUtils.nextId());
        dataInfo.setLevel(Config.DEFAULT_LEVEL);
        dataInfo.setAddTime(System.currentTimeMillis());
        long timeLineStart = mListener.getCurrentTime(false);
        long timeLineEnd = mMOInfo.getEnd() - mMOInfo.getStart() + timeLineStart;
        if (maxTime > 0 && timeLineEnd > maxTime) {
            timeLineEnd = maxTime;
        }
        dataInfo.setTimelineRange(timeLineStart, timeLineEnd);
        // Binding the copy to the video runs before the range check, so it happens even when the
        // copy is rejected.
        try {
            dataInfo.getObject().setVirtualVideo(this.mVirtualVideo, mVirtualVideoView);
            dataInfo.getObject().quitEditCaptionMode(true);  //退出编辑模式
            mVirtualVideoView.refresh();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        if (timeLineEnd <= timeLineStart) {
            return false;
        }
        mListener.addData(dataInfo, true);
        return true;
    }

    @Override
    public void apply(boolean isUpdate) {
        // Both branches push the range; the level is written back only when isUpdate is true.
        if (isUpdate) {
            mMOInfo.setLevel(mLevel);
            mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), true);
        } else {
            mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), true);
        }
        if (mVirtualVideoView != null) {
            mVirtualVideoView.refresh();
        }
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
        setLevel(mMOInfo.getLevel());
        setTimeLine((int) mMOInfo.getStart(), (int) mMOInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        if (mMOInfo.getAddTime() == 0) {
            mMOInfo.setAddTime(System.currentTimeMillis());
        }
        mMOInfo.setLevel(mLevel);
    }

    @Override
    public int getOldLevel() {
        return mMOInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return (int) mMOInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return (int) mMOInfo.getEnd();
    }

    @Override
    public MOInfo getData() {
        return mMOInfo;
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataMOInfo(this);
    }

    public void setVirtual(VirtualVideoView virtualVideoView, VirtualVideo virtualVideo) {
        this.mVirtualVideoView = virtualVideoView;
        this.mVirtualVideo = virtualVideo;
    }

    @Override
    public int delete() {
        super.delete();
        return 9;
    }
}
