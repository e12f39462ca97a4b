/*
 * Abstract base for one item on an editing timeline: it holds a start/end time span, an on-screen
 * rectangle, a colour, a name, an optional bitmap and keyframe markers, and it draws them onto a
 * Canvas. onDraw fills the rounded item box, then lets the subclass draw inside an optional
 * offscreen layer that is trimmed at the box's right edge, and then draws extra content. Time and
 * pixel positions convert through ScreenConfig.itemSize and zoomTime, with the screen centre as
 * time zero. drawFrame sets the vertical extent of the keyframe rect that later drawKeyframeItem
 * calls for the same frame rely on. Subclasses supply the wrapped data, its original span and
 * level, and restore, apply, copy and clone.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.model.KeyframeInfo;
import com.cylerix.view.widgets.EditMenuItem;

import java.util.ArrayList;
import java.util.Objects;

import app.editor.controller.EditDataHandler;
import app.editor.controller.KeyframeHandler;
import app.editor.host.ScrollController;
import app.media.ScreenConfig;
import com.cylerix.core.utils.MiscUtils;
import app.editor.log.UiLogger;

public abstract class TimeDataInfo<T> {

  /**
   * Touch states passed to setTouchStatue; UP is 0, which matches mTouchStatue's initial value.
   */
  public static int TOUCH_STATUE_DOWN = 1;
  public static int TOUCH_STATUE_MOVE = 2;
  public static int TOUCH_STATUE_UP = 0;


  public String mName;
  public int mId;
  public int mIndex;
  public int mColor;
  public int mTextColor = Color.WHITE;
  public Bitmap mBitmap;

  public Context mContext;
  public Paint mDataPaint;
  public int mTime;
  public Bitmap mKeyBmp, mKeySelectBmp;
  /**
   * mWidth and mHeight hold the canvas size from the most recent onDraw; drawData clips against
   * mHeight.
   */
  public int mScreenWidth, mWidth, mHeight;

  /**
   * Vertical scroll offset; every drawing routine subtracts it from the y coordinates of
   * mShowRectF.
   */
  public int mStartY = 0;
  public int mType; // 类型
  public boolean mSelected = false; // 选中状态
  public TextPaint mTxtPaint;

  private Xfermode mXfermode;
  public RectF mShowRectF = new RectF();
  private RectF mDrawRectF = new RectF();
  private Rect mTextRect = new Rect();
  public int mKeyWidth, mKeyHeight;
  public Rect mBitmapRect = new Rect();

  /**
   * The fill is inset 1 px on the left and right and 6 px on the top and bottom from mShowRectF;
   * drawBitmap and drawName derive their own margins from DATA_SHRINK_TB.
   */
  public static final int SHRINK = 6;
  public static final int DATA_SHRINK_LR = 1;
  public static final int DATA_SHRINK_TB = DATA_SHRINK_LR * SHRINK;

  private int mOldMaxTime = 0;

  public ArrayList<KeyframeInfo> mKeyframeInfos = new ArrayList<KeyframeInfo>();
  public RectF mKeyRectF = new RectF();
  public RectF mCurrentKeyRectF = new RectF();

  public ScrollController<T> mListener;
  public EditMenuItem mBtnKeyframe;
  private int mTimelineStart = 0, mTimelineEnd = 0;
  public boolean isShowText = true;

  public int uniqueIdentification;

  /**
   * Timeline start captured at press and at release, so during a MOVE it still holds the start
   * from before the drag.
   */
  public int mDownTimelineStart;
  public int mTouchStatue = TOUCH_STATUE_UP;
  public int mMoveStatue = 0;

  public int mLevel = 0;
  /**
   * The offscreen layer and the right-edge trim in onDraw run only above API 23; on API 23 and
   * lower, subclass drawing is not trimmed.
   */
  public boolean isSaveLayer() {
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Half the selected keyframe bitmap's size becomes the marker's half-width and half-height, so
   * both marker bitmaps are drawn at that bitmap's own size, centred on the keyframe position.
   */
  public TimeDataInfo(Context context) {
    mContext = context;
    mScreenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
    mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    mDataPaint = new Paint();
    mDataPaint.setAntiAlias(true);
    mDataPaint.setStyle(Paint.Style.FILL);
    mDataPaint.setTextAlign(Paint.Align.CENTER);
    mDataPaint.setTextSize(CoreUtils.dpToPx(10));
    mTxtPaint = new TextPaint();
    mTxtPaint.setAntiAlias(true);
    mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
    mTxtPaint.setTextSize(CoreUtils.dpToPx(10));
    mKeySelectBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe2);
    mKeyBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe1);
    mKeyWidth = mKeySelectBmp.getWidth() / 2;
    mKeyHeight = mKeySelectBmp.getHeight() / 2;
    // Computed from the identity hash at construction time, so it does not depend on mId, mIndex
    // or mType.
    uniqueIdentification = System.identityHashCode(this);
  }

  public int getIndex() {
    return mIndex;
  }

  public void setIndex(int index) {
    mIndex = index;
  }

  /**
   * Base bounds are 0; subclasses that need real limits override them.
   */
  public int getTimeMin() {
    return 0;
  }

  public int getTimeMax() {
    return 0;
  }

  //表示可拉伸的变化宽度
  public boolean isChangeWidth() {
    return false;
  }

  //是否需要绘制时间轴的指示线
  public boolean isDrawHand() {
    return true;
  }

  /**
   * 是否是需要刷新关键帧 关键帧坐标
   *
   * @param time
   * @return
   */
  public boolean isFreshKeyframe(int time) { return false; }

  public void setTextColor(int color) {
    mTextColor = color;
  }

  public int getTextColor() {
    return mTextColor;
  }

  public void setColor(int color) { mColor = color; }

  public int getColor() { return mColor; }

  public void setName(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }

  public void setId(int id) { mId = id; }

  public int getId() { return mId; }

  abstract public T getData();

  abstract public int getOldStart();
  abstract public int getOldEnd();
  abstract public int getOldLevel();

  public void setType(int type) {
    mType = type;
  }

  public int getType() {
    return mType;
  }

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public boolean isSelected() {
    return mSelected;
  }

  public void setOldMaxTime(int oldMaxTime) { this.mOldMaxTime = oldMaxTime; }

  public int getOldMaxTime() { return mOldMaxTime; }

  public RectF getShowRectF() { return mShowRectF; }

  public void setMoveStatue(int moveStatue) { mMoveStatue = moveStatue; }

  public void setTouchStatue(int touchStatue) {
    mTouchStatue = touchStatue;
    // 按下或抬起时记录起始时间
    if (touchStatue == TOUCH_STATUE_DOWN || touchStatue == TOUCH_STATUE_UP) {
      mDownTimelineStart = getTimelineStart();
    }
  }

  public void setLevel(int level) { mLevel = level; }

  public int getLevel() { return mLevel; }

  /**
   * 时间拉伸回退
   */
  public abstract void restore();

  /**
   * 关键帧
   * @param x
   * @param y
   * @return
   */
  public int onClickKeyframe(int x, int y) {
    //点击坐标映射到矩形空间.ps:RectF矩形原点为左上角
    if (mKeyframeInfos.size() > 0) {
      for (KeyframeInfo keyInfo : mKeyframeInfos) {
        if (keyInfo.getRectF().contains(x, y)) {
          return keyInfo.getTime();
        }
      }
    }

    return -1;
  }

  /**
   * Records the canvas size before drawing, because drawData clips against mHeight.
   */
  public void onDraw(Canvas canvas, int width, int height) {
    mWidth = width;
    mHeight = height;
    drawData(canvas);

    int count = 0;
    if (isSaveLayer()) {
      // drawData has already painted the fill before the layer opens, so the DST_OUT erase below
      // removes only what onDrawData painted.
      count = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);
    }
    onDrawData(canvas);
    if (isSaveLayer()) {
      mDataPaint.setXfermode(mXfermode);
      // After drawData, mDrawRectF is the inset fill box; this turns it into the strip from the
      // box's right edge to the canvas width at the same rows, so subclass drawing that overflows
      // to the right is erased.
      mDrawRectF
          .set(mDrawRectF.right, mDrawRectF.top, mWidth, mDrawRectF.bottom);
      canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
      // Clearing the transfer mode lets later draws with mDataPaint paint normally again.
      mDataPaint.setXfermode(null);
      canvas.restoreToCount(count);
    }
    if (isShowText) {
      onDrawOther(canvas);
    }
  }

  // 画数据
  private void drawData(Canvas canvas) {
    // Example: a show rect of (100, 20, 300, 80) with mStartY 10 gives a fill box of (101, 16,
    // 299, 64).
    mDrawRectF.set(mShowRectF.left + DATA_SHRINK_LR, mShowRectF.top + DATA_SHRINK_TB - mStartY,
        mShowRectF.right - DATA_SHRINK_LR, mShowRectF.bottom - DATA_SHRINK_TB - mStartY);
    // A box entirely above or below the canvas draws nothing; a box that overlaps partly has its
    // top clamped to 0, or else its bottom clamped to mHeight.
    if (mDrawRectF.bottom <= 0 || mDrawRectF.top >= mHeight) {
      return;
    } else if (mDrawRectF.top < 0) {
      mDrawRectF.top = 0;
    } else if (mDrawRectF.bottom > mHeight) {
      mDrawRectF.bottom = mHeight;
    }
    mDataPaint.setColor(mColor);
    canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
  }

  //不同类型的数据绘画
  public abstract void onDrawData(Canvas canvas);

  //不同类型的数据各自绘制
  public abstract void onDrawOther(Canvas canvas);

  public int calculationTime(float x) {
    // Measures x from the screen centre, then scales by itemSize pixels per zoomTime span, so x =
    // centre + 2 × itemSize gives twice secondsToMillis(zoomTime); points left of the centre clamp
    // to 0.
    float time = (x - mScreenWidth / 2f) / ScreenConfig.itemSize * MiscUtils.secondsToMillis(ScreenConfig.zoomTime);
    return (int) Math.max(time, 0);
  }

  public int calculationWidth(int time) {
    // Inverse of calculationTime without the centre offset: it returns a pixel width for a
    // duration, truncated toward zero.
    float width = (time * 1f) / MiscUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize;
    return (int) width;
  }

  public EditMenuItem getBtnKeyframe() {
    return mBtnKeyframe;
  }

  public int getTimelineStart() {
    return mTimelineStart;
  }

  public int getTimelineEnd() {
    return mTimelineEnd;
  }

  public void setTimelineStart(int timelineStart) {
    mTimelineStart = timelineStart;
    // Every setter below keeps mTime equal to end minus start.
    mTime = mTimelineEnd - timelineStart;
  }

  public void setTimelineEnd(int timelineEnd) {
    mTimelineEnd = timelineEnd;
    mTime = timelineEnd - mTimelineStart;
  }


  public void setTimeLine(int start, int end) {
    mTimelineStart = start;
    mTimelineEnd = end;
    mTime = end - start;
  }

  public void setListener(ScrollController listener) {
    this.mListener = listener;
  }


  public void drawFrame(Canvas canvas) {
    // Sets only the vertical extent of the marker rect here; drawKeyframeItem fills in left and
    // right for each keyframe.
    mKeyRectF.set(0, mShowRectF.centerY() - mKeyHeight - mStartY, 0,
        mShowRectF.centerY() + mKeyHeight - mStartY);
    for (KeyframeInfo keyframeInfo : mKeyframeInfos) {
      keyframeInfo.reset();
    }
    if (mBtnKeyframe != null) {
      // Resets the button to the unselected icon; a later drawKeyframeItem near the playhead
      // switches it to the selected one.
      mBtnKeyframe.setIcon(R.drawable.svg_keyframe_1);
      int time = mListener.getScrollPosition(true);
      // The keyframe button is enabled only while the playhead time lies within the item's span,
      // with both ends included.
      if (time >= getTimelineStart() && time <= getTimelineEnd()) {
        mBtnKeyframe.setEnabled(true);
      } else {
        mBtnKeyframe.setEnabled(false);
      }
    }
  }

  public void drawKeyframeItem(Canvas canvas, int frameTime, int index) {
    UiLogger.logError("drawKeyframeItem time:" + frameTime);

    // Converts the keyframe time to a screen x from the centre line; mScreenWidth / 2 uses integer
    // division.
    float frameX = calculationWidth(frameTime) + mScreenWidth / 2;
    mKeyRectF.left = frameX - mKeyWidth;
    mKeyRectF.right = frameX + mKeyWidth;

    // Skips markers whose centre falls outside the item horizontally; the stored keyframe list is
    // then not updated for this index.
    if (mKeyRectF.left + mKeyWidth < mShowRectF.left
        || mKeyRectF.right - mKeyWidth > mShowRectF.right) {
      return;
    }

    // Grows the list when this index is new; otherwise it updates the existing entry in place, so
    // the indices must count up from 0 on each redraw.
    if (index >= mKeyframeInfos.size()) {
      mKeyframeInfos.add(new KeyframeInfo(frameTime, mKeyRectF));
    } else {
      mKeyframeInfos.get(index).upData(frameTime, mKeyRectF);
    }

    int checkTime = mListener.getScrollPosition(true);
    int margin = Math.abs(checkTime - frameTime);
    UiLogger.logError("drawKeyframeItem margin:" + margin);
    // A keyframe within twice the snap threshold of the playhead is drawn with the selected
    // bitmap, and its rect is kept in mCurrentKeyRectF.
    if (margin <= KeyframeHandler.snapThreshold * 2) {
      mCurrentKeyRectF.set(mKeyRectF);
      canvas.drawBitmap(mKeySelectBmp, null, mKeyRectF, null);
      if (mBtnKeyframe != null) {
        mBtnKeyframe.setIcon(R.drawable.svg_keyframe_2);
      }
    } else {
      canvas.drawBitmap(mKeyBmp, null, mKeyRectF, null);
    }
    if (checkTime >= getTimelineStart() && checkTime <= getTimelineEnd()) {
      if (mBtnKeyframe != null) {
        mBtnKeyframe.setEnabled(true);
      }
    } else {
      if (mBtnKeyframe != null) {
        mBtnKeyframe.setEnabled(false);
      }
    }
  }

  public boolean judgeKey(int preTime, int nextTime) {
    // Two times count as the same keyframe when they differ by at most snapThreshold.
    if (Math.abs(nextTime - preTime) > KeyframeHandler.snapThreshold) {
      return false;
    } else {
      return true;
    }
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }

  /**
   * Scrolls the listener to this item's index and returns -1; subclasses override it to return
   * their type.
   */
  public int delete() {
    if (null != mListener) {
      mListener.scrollToPosition(mIndex, true);
    }
    return -1;
  }
  public int delete(boolean save) {
    if (null != mListener) {
      mListener.scrollToPosition(mIndex, save);
    }
    return -1;
  }

  abstract public boolean onCopy(int maxTime);

  public boolean split() {
    return false;
  }

  @Override
  public int hashCode() {
    // Equality and the hash both use only mId, mIndex and mType, so changing an item's time span
    // or selection does not change its identity.
    return Objects.hash(mId, mIndex, mType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TimeDataInfo)) {
      return false;
    }
    TimeDataInfo<T> info = (TimeDataInfo<T>) o;
    return mId == info.mId &&
        mIndex == info.mIndex &&
        mType == info.mType;
  }

  private int getBitmapWidth(Bitmap bmp, int height) {
    // A zero-sized bitmap falls back to a square of the given height, which avoids dividing by
    // zero.
    if (bmp.getWidth() == 0 || bmp.getHeight() == 0) return height;
    // Keeps the aspect ratio: a 200×100 bitmap at height 40 gives a width of 80.
    return height * bmp.getWidth() / bmp.getHeight();
  }

  public void drawBitmap(Canvas canvas) {
    if (mBitmap != null && !mBitmap.isRecycled()) {
      float left = mShowRectF.left;
      // DATA_SHRINK_TB * 5 / 3 is 10 px of vertical inset; the left offset DATA_SHRINK_TB * 10 / 3
      // is 20 px.
      int top = (int) (mShowRectF.top + DATA_SHRINK_TB * 5 / 3 - mStartY);
      int bottom = (int) (mShowRectF.bottom - DATA_SHRINK_TB * 5 / 3 - mStartY);
      mBitmapRect
          .set((int) ((left + DATA_SHRINK_TB * 10 / 3)), top, (int) (left + DATA_SHRINK_TB * 10 / 3 + getBitmapWidth(mBitmap, bottom - top)), bottom);
      canvas.drawBitmap(mBitmap, null, mBitmapRect, mDataPaint);
    }
  }

  public void drawName(Canvas canvas) {
    if (!TextUtils.isEmpty(mName)) {
      mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
      // -1 is Color.WHITE's int value, so a white text colour also sets mDataPaint to white
      // instead of the item colour.
      if (getTextColor() != -1) {
        mDataPaint.setColor(mColor);
        mTxtPaint.setColor(mTextColor);
      } else {
        mDataPaint.setColor(Color.WHITE);
        mTxtPaint.setColor(Color.WHITE);
      }
      int width;
      int padding = 40;
      // space is 30 px of horizontal margin on each side of the text.
      int space = DATA_SHRINK_TB * 5;
      // 仅当图标放得下时才绘制图标
      boolean showBitmap = mBitmap != null && (mShowRectF.left + padding + mBitmap.getWidth()) <= mShowRectF.right;
      if (showBitmap) {
        float left = mShowRectF.left;
        float y = mBitmap.getWidth() / 2 + mShowRectF.top + DATA_SHRINK_TB - mStartY;
        canvas.drawBitmap(mBitmap, left + padding, y, mDataPaint);
        // Text width is the item width minus the icon, its padding and both margins; for example,
        // 300 − 48 − 40 − 60 = 152.
        width = (int) (mShowRectF.width() - mBitmap.getWidth() - padding - space - space);
        UiLogger.logError("draw: width " + width);
      } else {
        width = (int) (mShowRectF.width() - space - space);
      }
      // When the item is too narrow, the width goes negative and no text is drawn.
      if (width >= 0) {
        BoringLayout.Metrics boring = new BoringLayout.Metrics();
        // Uses the measured text height as the layout's top metric, so the single line sits on
        // that height.
        boring.top = -mTextRect.height();
        BoringLayout boringLayout = new BoringLayout(mName, mTxtPaint, width,
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f,
            boring, true, TextUtils.TruncateAt.END, width);
        // The save and restore undo the translate, so later drawing is not shifted.
        canvas.save();
        // Centres the text bounds vertically in the item, then raises it 3 px.
        float y = mShowRectF.top - mStartY + (mShowRectF.height() - mTextRect.height()) / 2f - 3;
        if (showBitmap) {
          canvas.translate(mShowRectF.left + padding + space + mBitmap.getWidth(), y);
        } else {
          canvas.translate(mShowRectF.left + space, y);
        }
        boringLayout.draw(canvas);
        canvas.restore();
      }
    }
  }

  public void setBitmap(Bitmap bitmap) {
    this.mBitmap = bitmap;
  }

  public void setBtnKeyframe(EditMenuItem btnKeyframe) {
    this.mBtnKeyframe = btnKeyframe;
  }

  public abstract void apply(boolean firstAdd);

  public abstract void setRealLevel(int level);

  @Override
  public abstract TimeDataInfo clone();

  public ScrollController<T> getListener() {
    return mListener;
  }

  public void setShowRectF(float left, float top, float right, float bottom) {
    mShowRectF.set(left, top, right, bottom);
  }

  public void setShowRectF(RectF rectF) {
    mShowRectF.set(rectF);
  }

  public int getTime() { return mTime; }

  public void setTime(int time) { mTime = time; }

  public EditDataHandler.EditorHost onChangeDataListener;

  public void setOnChangeDataListener(
      EditDataHandler.EditorHost onChangeDataListener) {
    this.onChangeDataListener = onChangeDataListener;
  }

  public void setStartY(int startY) {
    mStartY = startY;
  }

  public int getUniqueIdentification() {
      return uniqueIdentification;
  }
}
