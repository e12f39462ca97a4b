/*
 * Models one item on a timeline track: its start and end in time units, its on-screen rectangle,
 * its colors, name and icon, and the keyframe markers drawn inside it. onDraw paints the rounded
 * background with drawData, then lets the subclass draw through onDrawData, inside a saved layer
 * whose part right of the background is erased, and finally calls onDrawOther when isShowText is
 * set. Time and pixel positions convert through calculationWidth and calculationTime using the
 * global zoom level, with time 0 at half the screen width. Keyframe markers are drawn by calling
 * drawFrame once and then drawKeyframeItem per marker. drawKeyframeItem reads the playhead from
 * mListener without a null check, so the listener must be set before it runs.
 */
package com.pelvovik.model.timedata;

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
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.base.lib.utils.CoreUtils;

import core.base.log.Logger;
import core.editor.timeline.param.KeyframeConfig;
import core.editor.timeline.param.ParamHandler;
import core.editor.listener.DataListener;
import core.editor.utils.Config;
import core.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Objects;

public abstract class TimeDataInfo<T> {
    public Context mContext;
    /**
     * Uses DST_OUT, so in onDraw it removes the layer's pixels under the rectangle it paints.
     */
    private Xfermode mXfermode;
    public int mColor;
    public int mTextColor = Color.WHITE;
    public Paint mDataPaint;
    public TextPaint mTxtPaint;
    public String mName;
    public Bitmap mBitmap;
    public EditMenuItem mBtnKeyframe;
    public Bitmap mKeySelectBmp;
    public Bitmap mKeyBmp;
    /**
     * Half the selected keyframe icon's width and height, used as half-extents around a marker's
     * center.
     */
    public int mKeyWidth;
    public int mKeyHeight;
    /**
     * Duration, kept equal to end minus start by every timeline setter; setTime can set it to
     * another value until the next such setter.
     */
    public int mTime;
    public int mIndex;
    public int mType;
    public int mWidth;
    public int mHeight;
    /**
     * Half of this width is the x position where time 0 sits in calculationWidth and
     * calculationTime.
     */
    public int mScreenWidth;
    public int mLevel = 0;
    private int mTimelineStart = 0;
    private int mTimelineEnd = 0;
    private int mOldMaxTime = 0;
    /**
     * Vertical scroll offset, subtracted from mShowRectF wherever it is drawn.
     */
    public int mStartY = 0;
    public boolean mSelected = false;
    public RectF mShowRectF = new RectF();
    //绘制矩形的区间
    private RectF mDrawRectF = new RectF();
    private Rect mTextRect = new Rect();
    public Rect mBitmapRect = new Rect();
    /**
     * Hit areas of the markers drawn in the last frame, reused slot by slot through the index
     * passed to drawKeyframeItem and searched by onClickKeyframe.
     */
    public ArrayList<KeyframeInfo> mKeyframeInfos = new ArrayList();
    public RectF mKeyRectF = new RectF();
    /**
     * Copy of the marker rectangle closest to the playhead, within twice the hit margin.
     */
    public RectF mCurrentKeyRectF = new RectF();
    public boolean isShowText = true;

    /**
     * Touch states passed to setTouchStatue; these are not final, so they can be reassigned.
     */
    public static int TOUCH_STATUE_UP = 0;
    public static int TOUCH_STATUE_DOWN = 1;
    public static int TOUCH_STATUE_MOVE = 2;

    public static final int DATA_SHRINK_LR = 1;
    /**
     * Vertical inset in pixels applied to the top and bottom of the background rectangle through
     * SHRINK.
     */
    public static final int DATA_SHRINK_TB = 6;
    public int mTouchStatue = TOUCH_STATUE_UP;
    public int mId;
    public int mMoveStatue = 0;

    public DataListener<T> mListener;
    public ParamHandler.TimelineListener onChangeDataListener;

    //上下
    public static final int SHRINK = DATA_SHRINK_TB;

    /**
     * Based on object identity, so a clone gets a different value even when equals reports it
     * equal to its source.
     */
    public int uniqueIdentification;

    /**
     * Both keyframe icons are decoded here from resources, and the marker size comes from the
     * selected icon only.
     */
    public TimeDataInfo(Context context) {
        this.mContext = context;
        mScreenWidth = CoreUtils.getMetrics().widthPixels;
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        mDataPaint = new Paint();
        mDataPaint.setAntiAlias(true);
        mDataPaint.setStyle(Paint.Style.FILL);
        mDataPaint.setTextAlign(Paint.Align.CENTER);
        mDataPaint.setTextSize(CoreUtils.dip2px(context, 10));
        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTxtPaint.setTextSize(CoreUtils.dip2px(mContext, 10));
        mKeySelectBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe2);
        mKeyBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe1);
        mKeyWidth = mKeySelectBmp.getWidth() / 2;
        mKeyHeight = mKeySelectBmp.getHeight() / 2;
        uniqueIdentification = System.identityHashCode(this);
    }

    public int getUniqueIdentification() {
        return uniqueIdentification;
    }


    /**
     * Uses the same three fields as equals, so items that differ only in time range, name or
     * position still count as equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mId,mIndex,mType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TimeDataInfo)) return false;
        TimeDataInfo other = (TimeDataInfo) obj;
        return (mId != other.mId || mIndex != other.mIndex || mType != other.mType) ? false : true;
    }
    @Override
    public abstract TimeDataInfo clone();

    public abstract T getData();

    public abstract void apply(boolean isUpdate);

    public abstract boolean onCopy(int maxTime);

    public boolean split() {
        return false;
    }

    public abstract void onDrawData(Canvas canvas);

    public abstract void onDrawOther(Canvas canvas);

    /**
     * Places a marker at calculationWidth(time) plus half the screen width. It uses the top and
     * bottom that drawFrame set on mKeyRectF, so drawFrame must run first in each frame. Markers
     * whose center lies outside mShowRectF horizontally are neither drawn nor recorded.
     */
    public void drawKeyframeItem(Canvas canvas, int time, int index) {
        Logger.e("drawKeyframeItem time:" + time);
        float x = calculationWidth(time) + mScreenWidth / 2;
        mKeyRectF.left = x - mKeyWidth;
        mKeyRectF.right = x + mKeyWidth;
        // left plus mKeyWidth is the marker's center, so the test is made on the center and not on
        // the edges.
        if (mKeyRectF.left + mKeyWidth < mShowRectF.left || mKeyRectF.right - mKeyWidth > mShowRectF.right) {
            return;
        }
        // An index past the end appends a new slot, so consecutive indexes keep slots aligned with
        // the markers.
        if (index >= mKeyframeInfos.size()) {
            mKeyframeInfos.add(new KeyframeInfo(time, mKeyRectF));
        } else {
            mKeyframeInfos.get(index).upData(time, mKeyRectF);
        }
        int margin = Math.abs(mListener.getCurrentTime(false) - time);
        Logger.e("drawKeyframeItem margin:" + margin);
        // Highlights the marker when the playhead is within twice HIT_MARGIN, which is wider than
        // the judgeKey test. It also switches the button icon that drawFrame had reset.
        if (margin <= KeyframeConfig.HIT_MARGIN * 2) {
            mCurrentKeyRectF.set(mKeyRectF);
            canvas.drawBitmap(mKeySelectBmp, null, mKeyRectF, null);
            if (mBtnKeyframe != null) {
                mBtnKeyframe.setIcon(R.drawable.svg_keyframe_2);
            }
        } else {
            canvas.drawBitmap(mKeyBmp, null, mKeyRectF, null);

        }
        // The keyframe button stays enabled only while the playhead lies inside the item's range,
        // both ends included.
        if (mListener.getCurrentTime(false) >= getTimelineStart() && mListener.getCurrentTime(false) <= getTimelineEnd()) {
            if (mBtnKeyframe != null) {
                mBtnKeyframe.setEnabled(true);
            }
        } else {
            if (mBtnKeyframe != null) {
                mBtnKeyframe.setEnabled(false);
            }
        }
    }

    /**
     * Must run before the drawKeyframeItem calls of a frame. It fixes the marker's vertical extent
     * at the scrolled center of mShowRectF, resets every stored marker and returns the button to
     * the unselected icon.
     */
    public void drawFrame(Canvas canvas) {
        mKeyRectF.set(0, mShowRectF.centerY() - mKeyHeight - mStartY, 0, mShowRectF.centerY() + mKeyHeight - mStartY);
        for (KeyframeInfo info : mKeyframeInfos) {
            info.reset();
        }
        if (mBtnKeyframe != null) {
            mBtnKeyframe.setIcon(R.drawable.svg_keyframe_1);
            if (mListener.getCurrentTime(false) >= getTimelineStart() && mListener.getCurrentTime(false) <= getTimelineEnd()) {
                mBtnKeyframe.setEnabled(true);
            } else {
                mBtnKeyframe.setEnabled(false);
            }
        }
    }

    public boolean isChangeWidth() {
        return false;
    }

    public int getTimeMax() {
        return 0;
    }

    public int getTimeMin() {
        return 0;
    }


    /**
     * With an icon, the layout is 40 px left padding, the icon, 30 px gap, the text and 30 px
     * right padding; without one, only 30 px on each side. A non-white text color pairs the
     * background paint with mColor, otherwise both paints are white.
     */
    public void drawName(Canvas canvas) {
        if (!TextUtils.isEmpty(mName)) {
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            if (getTextColor() != Color.WHITE) {
                mDataPaint.setColor(mColor);
                mTxtPaint.setColor(mTextColor);
            } else {
                mDataPaint.setColor(Color.WHITE);
                mTxtPaint.setColor(Color.WHITE);
            }

            // The icon is drawn only if it fits: left + 40 + icon width must not pass the right
            // edge.
            if (mBitmap != null && mShowRectF.left + 40 + mBitmap.getWidth() <= mShowRectF.right) {
                float y = mShowRectF.top + mBitmap.getWidth() / 2 + 6 - mStartY;
                canvas.drawBitmap(mBitmap, mShowRectF.left + 40, y, mDataPaint);
                // Example: a 300 px wide item with a 50 px icon leaves 300 - 50 - 40 - 30 - 30 =
                // 150 px for text; a negative width skips the text.
                int width = (int) (mShowRectF.width() - mBitmap.getWidth() - 40 - 30 - 30);
                Logger.e("draw: width " + width);
                if (width >= 0) {
                    BoringLayout.Metrics metrics = new BoringLayout.Metrics();
                    // Uses the measured text height as the line's ascent. The name is cut with an
                    // ellipsis at the end to fit width.
                    metrics.top = -mTextRect.height();
                    BoringLayout boringLayout = new BoringLayout(mName, mTxtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, metrics, true, TextUtils.TruncateAt.END, width);
                    canvas.save();
                    // Centers the measured text height vertically in the scrolled rectangle,
                    // raised by 3 px.
                    y = mShowRectF.top - mStartY + (mShowRectF.height() - mTextRect.height()) / 2 - 3;
                    canvas.translate(mShowRectF.left + 40 + 30 + mBitmap.getWidth(), y);
                    boringLayout.draw(canvas);
                    canvas.restore();
                }
            } else {
                // Example: a 100 px wide item leaves 100 - 30 - 30 = 40 px for the name.
                int width = (int) (mShowRectF.width() - 30 - 30);
                if (width >= 0) {
                    BoringLayout.Metrics metrics = new BoringLayout.Metrics();
                    metrics.top = -mTextRect.height();
                    BoringLayout boringLayout = new BoringLayout(mName, mTxtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, metrics, true, TextUtils.TruncateAt.END, width);
                    canvas.save();
                    float y = mShowRectF.top - mStartY + (mShowRectF.height() - mTextRect.height()) / 2 - 3;
                    canvas.translate(mShowRectF.left + 30, y);
                    boringLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Fits the icon 10 px inside the top and bottom and 20 px from the left, keeping its aspect
     * ratio. Example: a 60 px tall item gives a height of 40, so a 200x100 bitmap is drawn 80 px
     * wide from left + 20.
     */
    public void drawBitmap(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            float left = mShowRectF.left;
            int top = (int) (mShowRectF.top + 10 - mStartY);
            int bottom = (int) (mShowRectF.bottom - 10 - mStartY);
            int right = (int) (left + 20 + getBitmapWidth(mBitmap, bottom - top));
            left += 20;
            mBitmapRect.set((int) left, top, right, bottom);
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mDataPaint);
        }
    }

    /**
     * A bitmap with a zero dimension is drawn square, which also avoids dividing by zero.
     */
    private int getBitmapWidth(Bitmap bitmap, int height) {
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return height;
        }
        return height * bitmap.getWidth() / bitmap.getHeight();
    }

    /**
     * The background is drawn outside the layer. Subclass drawing inside the layer is then cut off
     * right of the background by a DST_OUT round rect. drawData sets mDrawRectF even when it
     * returns early, so the erase rectangle always uses this frame's bounds.
     */
    public void onDraw(Canvas canvas, int width, int height) {
        mWidth = width;
        mHeight = height;
        drawData(canvas);

        int id = 0;
        if (isSaveLayer()) {
            id = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);
        }

        onDrawData(canvas);
        if (isSaveLayer()) {
            mDataPaint.setXfermode(mXfermode);
            // Example: a background ending at x = 500 on a 1080 px canvas erases from 500 to 1080,
            // at the background's height.
            mDrawRectF.set(mDrawRectF.right, mDrawRectF.top, mWidth, mDrawRectF.bottom);
            canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
            mDataPaint.setXfermode(null);
            // Restoring to the saved count composites the layer back and undoes the saveLayer.
            canvas.restoreToCount(id);
        }
        if (isShowText) {
            onDrawOther(canvas);
        }
    }

    /**
     * Insets the rectangle by 1 px horizontally and SHRINK vertically, then scrolls it by mStartY.
     * It skips items wholly above or below the canvas, and clamps either the top to 0 or else the
     * bottom to mHeight.
     */
    private void drawData(Canvas canvas) {
        mDrawRectF.set(mShowRectF.left + 1, mShowRectF.top + SHRINK - mStartY, mShowRectF.right - 1, mShowRectF.bottom - SHRINK - mStartY);
        if (mDrawRectF.bottom <= 0 || mDrawRectF.top >= mHeight) {
            return;
        }
        if (mDrawRectF.top < 0) {
            mDrawRectF.top = 0;
        } else if (mDrawRectF.bottom > mHeight) {
            mDrawRectF.bottom = mHeight;
        }
        mDataPaint.setColor(mColor);
        canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
    }

    public boolean isDrawHand() {
        return true;
    }

    /**
     * time / zoom factor * PIXELS_PER_UNIT, truncated and without the half-screen offset. With an
     * assumed factor of 100 and 10 pixels per unit, time 1000 gives 100 px.
     */
    public int calculationWidth(int time) {
        return (int) (time * 1.0f / TimeUtils.getZoomFactor(Config.ZOOM_LEVEL) * Config.PIXELS_PER_UNIT);
    }

    /**
     * The inverse of calculationWidth: it removes the half-screen offset first and clamps
     * negatives to 0. With the same assumed values, half the screen + 100 px gives 1000.
     */
    public int calculationTime(float width) {
        return (int) Math.max((width - (mScreenWidth / 2.0f)) / Config.PIXELS_PER_UNIT * TimeUtils.getZoomFactor(Config.ZOOM_LEVEL), 0);
    }

    /**
     * The layer and its DST_OUT erase are used only above API level 23; otherwise subclass drawing
     * is not clipped.
     */
    public boolean isSaveLayer() {
        return Build.VERSION.SDK_INT > 23;
    }

    public abstract void setRealLevel(int level);

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    /**
     * 结束时间
     *
     * @return
     */
    public int getTimelineEnd() {
        return mTimelineEnd;
    }

    /**
     * Recomputing mTime in both setters keeps it consistent whichever end is set first.
     */
    public void setTimelineEnd(int timelineEnd) {
        this.mTimelineEnd = timelineEnd;
        this.mTime = this.mTimelineEnd - this.mTimelineStart;
    }

    /**
     * 开始时间
     *
     * @return
     */
    public int getTimelineStart() {
        return mTimelineStart;
    }

    public void setTimelineStart(int mTimelineStart) {
        this.mTimelineStart = mTimelineStart;
        this.mTime = this.mTimelineEnd - this.mTimelineStart;
    }

    public void setTimeLine(int start, int end) {
        this.mTimelineStart = start;
        this.mTimelineEnd = end;
        this.mTime = this.mTimelineEnd - this.mTimelineStart;
    }

    public abstract int getOldStart();

    public abstract int getOldEnd();

    /**
     * 获取总时间
     *
     * @return
     */
    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    /**
     * 数组的下标
     *
     * @return
     */
    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * 类型
     *
     * @return
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * 当前所在层
     *
     * @return
     */
    public int getLevel() {
        return mLevel;
    }

    public abstract int getOldLevel();

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setOldMaxTime(int oldMaxTime) {
        this.mOldMaxTime = oldMaxTime;
    }

    public int getOldMaxTime() {
        return mOldMaxTime;
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public void setShowRectF(float left, float top, float right, float bottom) {
        mShowRectF.set(left, top, right, bottom);
    }

    public void setShowRectF(RectF rectF) {
        mShowRectF.set(rectF);
    }


    public void setStartY(int startY) {
        mStartY = startY;
    }

    /**
     * Returns the time of the first marker whose last recorded rectangle contains the point, or -1
     * when none does.
     */
    public int onClickKeyframe(int x, int y) {
        if (mKeyframeInfos.size() > 0) {
            for (KeyframeInfo info : mKeyframeInfos) {
                if (info.getRectF().contains(x, y)) {
                    return info.getTime();
                }
            }
        }
        return -1;
    }

    /**
     * Inclusive test against HIT_MARGIN, half the tolerance drawKeyframeItem uses for
     * highlighting.
     */
    public boolean judgeKey(int oldTime, int newTime) {
        return Math.abs(newTime - oldTime) <= KeyframeConfig.HIT_MARGIN;
    }


    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    /**
     * 删除
     *
     * @return
     */
    public int delete() {
        if (mListener != null) {
            mListener.deleteData(mIndex, true);
        }
        return -1;
    }

    public int delete(boolean isUpdate) {
        if (mListener != null) {
            mListener.deleteData(mIndex, isUpdate);
        }
        return -1;
    }

    public abstract void restore();

    public DataListener<T> getListener() {
        return mListener;
    }

    public void setListener(DataListener mListener) {
        this.mListener = mListener;
    }

    public void setOnChangeDataListener(ParamHandler.TimelineListener changeDataListener) {
        this.onChangeDataListener = changeDataListener;
    }

    public EditMenuItem getBtnKeyframe() {
        return mBtnKeyframe;
    }

    public void setBtnKeyframe(EditMenuItem mBtnKeyframe) {
        this.mBtnKeyframe = mBtnKeyframe;
    }

    public boolean isFreshKeyframe(int time) {
        return false;
    }

    /**
     * Down and up both record the current start, so moves can be measured against the position
     * held when the touch began.
     */
    public void setTouchStatue(int touchStatue) {
        this.mTouchStatue = touchStatue;
        if (touchStatue == TOUCH_STATUE_DOWN || touchStatue == TOUCH_STATUE_UP) {
            mDownTimelineStart = getTimelineStart();
        }
    }

    public int mDownTimelineStart;

    public void setMoveStatue(int moveStatue) {
        this.mMoveStatue = moveStatue;
    }
}
