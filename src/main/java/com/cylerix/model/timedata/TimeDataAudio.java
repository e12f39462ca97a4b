/*
 * Shows one audio clip as a block on an editor timeline and keeps the block's start, end and level
 * in step with a SoundInfo. The constructor picks an icon and colors by type, then restore copies
 * start, end and level from the SoundInfo; apply later writes edited bounds back as timeline or
 * trim times. Drawing maps milliseconds to x by the ScreenConfig zoom, with timeline time 0 at
 * half the screen width, and subtracts mStartY for vertical scroll. split and onCopy build new
 * SoundInfo copies and pass them to the listener through scrollToItem.
 */
package com.cylerix.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.model.SoundInfo;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;

import app.base.util.DensityUtils;
import app.editor.log.UiLogger;
import app.media.ScreenConfig;
import com.cylerix.core.utils.MiscUtils;
import app.media.EditorUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeDataAudio extends TimeDataInfo<SoundInfo> {
    private SoundInfo mSoundInfo;
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;

    private long addTime;

    public TimeDataAudio(Context context, SoundInfo soundInfo, int type, int index) {
        super(context);
        mSoundInfo = soundInfo;
        mName = mSoundInfo.getName();
        mIndex = index;

        // Any type other than 33 or 32 falls to the last branch, which gets the default text
        // color.
        if (type == 33) {
            mBitmap = ScreenConfig.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.svg_voice_1));
            mTextColor = ScreenConfig.TEXT_COLOR_HIGHLIGHT;
            mColor = ScreenConfig.COLOR_33;
        } else if (type == 32) {
            mBitmap = ScreenConfig.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.svg_editor_music));
            mTextColor = ScreenConfig.TEXT_COLOR_HIGHLIGHT;
            mColor = ScreenConfig.COLOR_DEFAULT;
        } else {
            mBitmap = ScreenConfig.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.svg_sound_effect));
            mTextColor = ScreenConfig.TEXT_COLOR_DEFAULT;
            mColor = ScreenConfig.COLOR_DEFAULT;
        }
        // mTime is the clip length, e.g. start 2000 and end 5000 give 3000.
        mTime = mSoundInfo.getEnd() - mSoundInfo.getStart();
        mType = type;

        // restore reads level, start and end from mSoundInfo, so it must run after mSoundInfo is
        // assigned.
        restore();
    }

    /**
     * The copy holds the same SoundInfo and bitmap references, so apply on a clone writes into the
     * same SoundInfo as the source.
     */
    private TimeDataAudio(TimeDataAudio data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;

        mLevel = data.mLevel;

        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());

        mSoundInfo = data.mSoundInfo;
    }

    @Override
    public int delete() {
        super.delete();
        return 2;
    }

    @Override
    public void drawBitmap(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        float left = mShowRectF.left;
        // The icon box is inset 10 px top and bottom and 20 px from the left, with its right edge
        // one block height from the left. A 60 px tall block at left 100 gives a 40 by 40 box from
        // x 120 to 160.
        int top = (int) (mShowRectF.top + 10.0F - mStartY);

        int right = (int) (left + mShowRectF.height());
        int bottom = (int) (mShowRectF.bottom - 10.0F - mStartY);
        int bleft = (int) (20.0F + left);

        mBitmapRect.set(bleft, top, right, bottom);

        canvas.drawBitmap(mBitmap, null, mBitmapRect, mDataPaint);
    }


    // 绘制波形
    private void drawAudio(Canvas canvas) {
        if (mSoundInfo == null || mSoundInfo.getWavePoints() == null || mSoundInfo.getWavePoints().size() <= 0)
            return;
        float top, bottom;
        float barTop = mShowRectF.centerY() - mStartY;
        // Screen x of the clip start. With zoomTime 1, itemSize 100 and start 2500, this is half
        // the screen width plus 250.
        int barLeft = (int) (((mScreenWidth) / 2.0f) + getTimelineStart() * 1.0f / MiscUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);

        float xWidth = 5;//柱子宽度
        float barSpacing = 1;//间距
        float scaleSpacing = 0.05f;//缩进间隔为每0.05秒
        // Pixels per wave point, since each point covers 0.05 s. With itemSize 100 and zoomTime 1
        // this is 5 px, equal to the bar width, so bars touch at that zoom.
        float scaleWidth = ScreenConfig.itemSize * scaleSpacing / ScreenConfig.zoomTime;
        int waveStep = 0;
        // 已遍历的波形点数，每500个分段绘制一次
        int count = 0;

        float x = barLeft;
        ArrayList<Float> mWavePoints = mSoundInfo.getWavePoints();

        Path points = new Path();
        Path points2 = new Path();

        points.moveTo(x + barSpacing, barTop);
        points2.moveTo(x + barSpacing, barTop);
        int step = 0;
        // One wave point per 50 ms, so trimStart 1000 starts drawing at point 20.
        int trimIndex = mSoundInfo.getTrimStart() / 50;
        int idx = trimIndex;
        // x advances one scaleWidth per step. Bars left of the block are skipped, and the loop
        // stops at its right edge. The index advances by step times speed, so speed 2 reads every
        // second point.
        while (idx < mWavePoints.size()) {
            x = x + scaleWidth;
            if (!(x - barSpacing <= mShowRectF.left)) {
                if (x + barSpacing >= mShowRectF.right || idx >= mWavePoints.size() || idx < 0) {
                    break;
                }
                Float value = mWavePoints.get(idx);
                if (value != null) {
                    top = barTop - (value / 2.0f);
                    bottom = barTop + (value / 2.0f);
                    RectF rectF = new RectF(x, top, x + xWidth, bottom);
                    points.addRoundRect(rectF, 3f, 3f, Path.Direction.CW);
                    // Every 500 steps, skipped ones included, the collected bars are drawn and a
                    // new path starts at the current bar. This keeps each path bounded in size.
                    if (count / 500 > waveStep) {
                        waveStep++;
                        canvas.drawPath(points, mDataPaint);
                        points = new Path();
                        points2 = new Path();
                        points.moveTo(x, barTop);
                        points2.moveTo(x, barTop);
                        points.addRect(rectF, Path.Direction.CW);
                    }
                }
            }
            step++;
            idx = trimIndex + (int) (step * mSoundInfo.getSpeed());
            count++;
        }

        points.addRoundRect(new RectF(x, barTop, x + xWidth, barTop), 3f, 3f, Path.Direction.CW);
        // Draws whatever bars remain since the last flush.
        canvas.drawPath(points, mDataPaint);
    }

    // 绘制卡点
    private void drawMatchCut(Canvas canvas) {
        if (mSoundInfo == null || mSoundInfo.getMatchCutPoints() == null || mSoundInfo.getMatchCutPoints().size() <= 0)
            return;
        Paint mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(ContextCompat.getColor(mContext, R.color.i7));
        int mCircleRadius = DensityUtils.dpToPx(1.5f);

        // Dots sit 16 dp below the block's center line, shifted by the same vertical scroll as the
        // waveform.
        float cy = mShowRectF.centerY() - mStartY + DensityUtils.dpToPx(16.0f);//圆心Y
        ArrayList<Integer> pointList = mSoundInfo.getMatchCutPoints();//存储点的集合
        if (pointList == null || pointList.size() <= 0) {
            return;
        }
        for (int i = 0; i < pointList.size(); i++) {
            // Points are millisecond offsets from the clip start. Those past the clip length are
            // skipped, so with length 3000 a point at 3200 is not drawn.
            if (pointList.get(i).intValue() > getTimelineEnd() - getTimelineStart()) {
                continue;
            }
            // Uses the same time-to-x mapping as the waveform, applied to start plus the offset.
            float barLeft = (getTimelineStart() + pointList.get(i).intValue()) * 1.0f / MiscUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize + mScreenWidth / 2.0f;
            canvas.drawCircle(barLeft, cy, mCircleRadius, mCirclePaint);   //画圆
        }
    }

    @Override
    public void apply(boolean isTimeLine) {
        // The same timeline bounds are stored as line time with level when isTimeLine is true, and
        // as trim time otherwise.
        if (isTimeLine) {
            mSoundInfo.setLevel(mLevel);
            mSoundInfo.setLineTime(getTimelineStart(), getTimelineEnd());
        } else {
            mSoundInfo.setTrimTime(getTimelineStart(), getTimelineEnd());
        }
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public int getOldEnd() {
        return mSoundInfo.getEnd();
    }

    @Override
    public int getOldStart() {
        return mSoundInfo.getStart();
    }

    @Override
    public int getOldLevel() {
        return mSoundInfo.getLevel();
    }

    @Override
    public SoundInfo getData() {
        return mSoundInfo;
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    @Override
    public int getTimeMax() {
        // Latest end allowed when stretching: start plus the full source duration minus what is
        // trimmed from the front. Start 1000, duration 10 s and trimStart 2000 give 9000.
        return mSoundInfo.getStart() + MiscUtils.secondsToMillis(mSoundInfo.getMusic().getIntrinsicDuration()) - mSoundInfo.getTrimStart();
    }

    @Override
    public int getTimeMin() {
        // Earliest bound allowed when stretching, from the current end minus trimEnd.
        return mSoundInfo.getEnd() - mSoundInfo.getTrimEnd();
    }

    @Override
    public void restore() {
        setLevel(mSoundInfo.getLevel());
        setTimeLine(mSoundInfo.getStart(), mSoundInfo.getEnd());
    }

    @Override
    public TimeDataInfo clone() {
        return new TimeDataAudio(this);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        drawName(canvas);
        drawMatchCut(canvas);
    }

    /**
     * 分割
     */
    @Override
    public boolean split() {
        // Splits at the current scroll position. The copy is trimmed from there to the old end and
        // this clip from its start to there. Match-cut points are then divided between the two
        // clips.
        int time = mListener.getScrollPosition(false);
        ArrayList<Integer> pointList = mSoundInfo.getMatchCutPoints();

        ArrayList<Integer> newlistA = new ArrayList<>();
        ArrayList<Integer> newlistB = new ArrayList<>();

        int originStart = mSoundInfo.getStart();
        int originEnd = mSoundInfo.getEnd();
        SoundInfo newSoundInfo = new SoundInfo(mSoundInfo);
        newSoundInfo.setId(EditorUtils.millisSuffix());
        newSoundInfo.setTrimTime(time, mSoundInfo.getEnd());
        mSoundInfo.setTrimTime(mSoundInfo.getStart(), time);

        if (pointList != null) {
            Iterator<Integer> iterator = pointList.iterator();
            while (iterator.hasNext()) {
                int nextPoint = iterator.next().intValue();
                // After the trim above, end minus start is this clip's new length. Points before
                // it stay here, and points at or after the split offset move to the copy, shifted
                // back by that length. Start 1000, end 5000 and split 3000 send point 1500 to this
                // clip and point 2500 to the copy as 500.
                if (nextPoint < mSoundInfo.getEnd() - mSoundInfo.getStart()) {
                    newlistA.add(nextPoint);
                }
                if (nextPoint >= time - originStart && nextPoint <= originEnd - originStart) {
                    newlistB.add(nextPoint - (mSoundInfo.getEnd() - mSoundInfo.getStart()));
                }
            }
        }
        // The lists are replaced only when the original had points, so an empty or null list is
        // left as it was.
        if (pointList != null && pointList.size() > 0) {
            mSoundInfo.setMatchCutPoints(newlistA);
            newSoundInfo.setMatchCutPoints(newlistB);
        }
        mListener.scrollToItem(newSoundInfo, false);
        return true;
    }

    @Override
    public boolean onCopy(int time) {
        SoundInfo newSoundInfo = new SoundInfo(mSoundInfo);
        newSoundInfo.setId(EditorUtils.millisSuffix());
        newSoundInfo.setAddTime(System.currentTimeMillis());
        // The time argument is replaced by the scroll position. The copy keeps the source length,
        // so 1000 to 4000 copied at 6000 becomes 6000 to 9000.
        time = mListener.getScrollPosition(false);
        newSoundInfo.setLineTime(time, mSoundInfo.getEnd() + time - mSoundInfo.getStart());
        mListener.scrollToItem(newSoundInfo, true);

        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Sets the bar color and white text before drawing the waveform with mDataPaint.
        mDataPaint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
        setTextColor(ContextCompat.getColor(mContext, R.color.white));
        drawAudio(canvas);
    }

    public SoundInfo getSoundInfo() {
        return mSoundInfo;
    }

    public void setSpeed(float speed) {
        UiLogger.logError("################ setSpeed:" + getTimelineStart() + "," + getTimelineEnd());
        // Passes the current timeline bounds with the new speed, so the SoundInfo can rescale from
        // them.
        mSoundInfo.setSpeed(speed, getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mSoundInfo.setLevel(mLevel);
    }

    public void setVirtualVideoView(VirtualVideo mVirtualVideo, VirtualVideoView mVirtualVideoView) {
        this.mVirtualVideoView = mVirtualVideoView;
        this.mVirtualVideo = mVirtualVideo;
    }
}
