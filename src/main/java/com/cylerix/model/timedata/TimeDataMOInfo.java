/*
 * Timeline item for a MOInfo mosaic or watermark-removal region. The public constructor picks the
 * colour from the style, marks the type as 9, and pulls the level and start/end from the MOInfo
 * through restore. apply writes the edited span, and on first add the level, back to the MOInfo
 * and passes it to the VirtualVideo once setVirtual has supplied one. onCopy clones the region
 * into a new layer starting at the playhead. clone shares the same MOInfo, bitmap and video
 * references.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.type.MosaicType;
import com.cylerix.model.MOInfo;

import app.media.EditorUtils;
import app.media.ScreenConfig;


/**
 * @Package com.cylerix.model.timedata
 */
public class TimeDataMOInfo extends TimeDataInfo<MOInfo> {
  private MOInfo mMOInfo;
  private VirtualVideoView mVirtualVideoView;
  private VirtualVideo mVirtualVideo;

  public TimeDataMOInfo(Context context, MOInfo info, String name, int index) {
    super(context);
    mMOInfo = info;
    mId = info.getId();
    mName = name;
    // The watermark-removal style gets its own colour; every other mosaic style uses the mosaic
    // colour.
    if (info.getStyleId() == MosaicType.MOSAIC_DEL_WATER_MARK.ordinal()) {
      mColor = ScreenConfig.watermarkColor;
    } else {
      mColor = ScreenConfig.mosaicColor;
    }
    mTime = (int)(info.getEnd() - info.getStart());
    mIndex = index;
    // Type 9 is also the value that delete returns for this item.
    mType = 9;
    mLevel = mMOInfo.getLevel();
    restore();
  }

  @Override
  public TimeDataInfo clone() {
    return new TimeDataMOInfo(this);
  }

  /**
   * The copy shares the same MOInfo, bitmap and VirtualVideo objects, so apply on either copy
   * edits the same region.
   */
  private TimeDataMOInfo(TimeDataMOInfo timeDataMOInfo) {
    super(timeDataMOInfo.mContext);
    mId = timeDataMOInfo.mId;
    mColor = timeDataMOInfo.mColor;
    mName = timeDataMOInfo.mName;
    mBitmap = timeDataMOInfo.mBitmap;
    mTime = timeDataMOInfo.mTime;
    mIndex = timeDataMOInfo.mIndex;
    mType = timeDataMOInfo.mType;
    mLevel = timeDataMOInfo.mLevel;
    setTimeLine(timeDataMOInfo.getTimelineStart(), timeDataMOInfo.getTimelineEnd());
    setVirtual(timeDataMOInfo.mVirtualVideoView, timeDataMOInfo.mVirtualVideo);
    mMOInfo = timeDataMOInfo.mMOInfo;
  }

  @Override
  public int getOldStart() { return (int) mMOInfo.getStart(); }

  @Override
  public int getOldEnd() { return (int)mMOInfo.getEnd(); }

  @Override
  public int getOldLevel() { return (int)mMOInfo.getLevel(); }

  @Override
  public MOInfo getData() {
    return mMOInfo;
  }

  @Override
  public void setRealLevel(int level) {
    // Stamps the add time only once, then writes this item's mLevel into the MOInfo.
    if (mMOInfo.getAddTime() == 0) {
      mMOInfo.setAddTime(System.currentTimeMillis());
    }
    mMOInfo.setLevel(mLevel);
  }

  @Override
  public boolean onCopy(int maxTime) {
    MOInfo newMosaicInfo = mMOInfo.clone();
    newMosaicInfo.setId(EditorUtils.millisSuffix());
    newMosaicInfo.setLevel(ScreenConfig.topLevel);
    newMosaicInfo.setAddTime(System.currentTimeMillis());
    long start = mListener.getScrollPosition(false);
    // The copy keeps the original duration from the playhead; for example, playhead 5000, duration
    // 3000 and maxTime 7000 give end = 7000.
    long end = start + mMOInfo.getEnd() - mMOInfo.getStart();

    if (maxTime > 0) {
      end = end > maxTime ? maxTime : end;
    }
    newMosaicInfo.setTimelineRange(start, end);
    mVirtualVideo.addMosaicLayer(newMosaicInfo.getObject(), true);
    // Returns false when the clamped end is not after start; otherwise it scrolls to the new item
    // and returns true.
    if (end <= start) {
      return false;
    } else {
      mListener.scrollToItem(newMosaicInfo, true);
      return true;
    }
  }

  @Override
  public void restore() {
    setLevel(mMOInfo.getLevel());
    setTimeLine((int)mMOInfo.getStart(), (int)mMOInfo.getEnd());
  }

  @Override
  public int delete() {
    super.delete();
    return 9;
  }

  @Override
  public void apply(boolean firstAdd) {
    // Both branches write the current span; only the first add also copies the level.
    if (firstAdd) {
      mMOInfo.setLevel(mLevel);
      mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
    } else {
      mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
    }
    // Changes reach the video only after setVirtual has supplied a VirtualVideo.
    if (mVirtualVideo != null) {
      mVirtualVideo.updateMosaic(mMOInfo.getObject());
    }
  }

  @Override
  public void onDrawData(Canvas canvas) {
    drawName(canvas);
  }

  @Override
  public void onDrawOther(Canvas canvas) {

  }

  public void setVirtual(VirtualVideoView virtualVideoView, VirtualVideo virtualVideo) {
    this.mVirtualVideoView = virtualVideoView;
    this.mVirtualVideo = virtualVideo;
  }
}
