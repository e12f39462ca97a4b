/*
 * Draws a recording's volume samples as a waveform along an edit timeline and keeps the playhead
 * moving while recording goes on. Samples in mRecDataList are laid out from half the screen width,
 * one every unitWidth/10 pixels, and only those inside the listener's scroll window are painted,
 * on top of whatever the base ViewGroup draws. start, end and recordBeginTime are shared by
 * refreshView, which grows end and seeks the listener's scroll view, and onMeasure, which turns
 * start and end into the view's width. setListener registers the view as a position listener;
 * recycler unregisters it and empties the handler, after which refreshView can no longer post.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.PositionListener;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class RecordVolumeNailLineGroup extends ThumbNailLineGroupController implements PositionListener {
    public static final String TAG = "VolumeGroup";
    public static final int CORRECTION_WIDTH = 30; // 校正宽度

    public static boolean isShowCover = false;
    public static boolean isShowEnding = false;


    /**
     * Static, so the 1 dp value that init assigns is shared by every instance; it becomes
     * strokePaint's width.
     */
    public static int LINE = 3;

    public int lineColor;
    public int strokeWidth = 0; // 定义描边宽度


    public Paint strokePaint; // 描边画笔
    public Paint backgroundPaint; // 背景画笔
    public Paint showItemPaint;//展示lab
    public Paint hideItemPaint;//隐藏lab
    public Paint labelPaint;
    public Paint borderPaint;//描边
    public TextPaint textPaint;

    public OnThumbNailListener listener;


    public Context context;


    public int height;


    public int screenWidth;


    public int waveColor;
    /**
     * Amplitude samples drawn one line each, left to right; null entries are skipped but still use
     * up a slot. setRecDataList swaps in the caller's list object itself, so later changes to that
     * list appear on the next draw.
     */
    public ArrayList<Short> mRecDataList = new ArrayList<>();
    /**
     * Pixel span from start to end, recomputed in onMeasure; its right edge becomes the measured
     * width.
     */
    public RectF mVolumeRect = new RectF();
    /**
     * A negative value makes updateScrollPosition return without changing anything.
     */
    public int mCurrentOffset = 0;

    public Paint volumePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int lineWidth2 = 10; // 定义单个线条的宽度

    public Paint linePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int borderWidth = 0; // 进度线宽


    public int start = 0;//开始时间点
    public int end = 0;//结束的时间点
    /**
     * Wall-clock milliseconds that refreshView subtracts from the current time. setStart
     * overwrites it with the current time, so call setRecordBeginTime after setStart when a
     * different base is wanted.
     */
    public long recordBeginTime;

    public int layoutMode = 0; // 布局模式
    public float scrollOffset = 0; // 滚动偏移量
    public boolean endReached = false; // 结束标志
    public float targetOffset = 0; // 目标偏移量
    public float velocity = 0; // 惯性滑动速度
    public boolean isScrolling = false; // 是否正在滚动
    public float maxOffset = 0; // 最大偏移量



    /**
     * Built with only a callback, so it binds to the looper of the thread that constructs the
     * view; refreshView posts its playhead update through the same handler.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0x001f && isScrolling) {
                // Each scroll message adds velocity × 70 to scrollOffset (velocity 0.5 adds 35),
                // applies updateScrollPosition and queues the next message. Removing pending
                // copies first keeps a single message in flight. A zero velocity, or isScrolling
                // turning false, ends the loop.
                if (velocity != 0) {
                    scrollOffset += velocity * 70; // 根据velocity更新scrollOffset
                    updateScrollPosition(); // 更新滚动位置
                    handler.removeMessages(0x001f); // 移除之前的消息
                    handler.sendEmptyMessage(0x001f); // 重新发送消息
                } else {
                    isScrolling = false; // 结束滚动
                }
            }
            return false;
        }
    });

    /**
     * The overrides from here through changeSceneReload have empty bodies or return constants (0
     * or false); this row keeps only its time range and sample data.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void removeEding() {

    }

    @Override
    public void setIndex(int index) {

    }


    @Override
    public void setSceneList(List<Scene> sceneList) {

    }

    @Override
    public void addSceneList(List<Scene> sceneList) {

    }

    @Override
    public void addSceneList(List<Scene> sceneList, int position) {

    }

    @Override
    public void replace(int position, Scene scene) {

    }

    @Override
    public void addScene(int position, Scene scene) {

    }

    @Override
    public void changeScene(int position, Scene scene) {

    }


    @Override
    public void delete(int position) {

    }

    @Override
    public void startLoadPicture(List<Scene> list) {

    }

    @Override
    public void startLoadPicture(int position) {

    }

    @Override
    public int undoReduction(ArrayList<Scene> sceneList) {
        return 0;
    }

    @Override
    public void startLoadPictureSeek() {

    }

    @Override
    public void startLoadPicture() {

    }

    @Override
    public void split(Scene leftScene, Scene rightScene, boolean zoom) {

    }

    @Override
    public void addEnding(Scene endScene) {
    }

    @Override
    public void sortEnd() {
    }

    @Override
    public void refresh(boolean showCutView) {
    }

    @Override
    public void zoomChange(float zoom) {
    }

    @Override
    public void zoomChange() {
    }

    @Override
    public void zoomStart() {
    }

    @Override
    public boolean isZoomIng() {
        return false;
    }


    @Override
    public void updateKeyFrame(MediaObject kyViewData, MediaObject vlViewData) {
    }

    @Override
    public void changeSceneReload(int index, Scene scene) {

    }

    @Override
    public void setRecordBeginTime(long recordBeginTime1) {
        this.recordBeginTime = recordBeginTime1;
    }


    public void correctTime(int time) {
    }


    @Override
    public void freshKeyframe(int type) {

    }

    @Override
    public void setBtnKeyframe(EditMenuItem btnKeyframe) {

    }

    @Override
    public void setIndex(int position, boolean mSwitchScene) {

    }



    @Override
    public void setHideHandle(boolean hide) {
    }

    @Override
    public void setBase(boolean base) {

    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void setShowMute(boolean showMute) {
    }


    @Override
    public void cancelLongPress() {
        // 简洁版长按回调.
        UiLogger.logLink("actionLongPress cancel");

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The waveform is drawn after super.dispatchDraw, so it sits on top of any children. Any
        // exception it throws, such as from a null listener or a zero RATIO, is printed instead of
        // ending the frame.
        try {
            drawVolumeWaveform(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Short> getRecDataList() {
        return mRecDataList;
    }


    public final void updateScrollPosition() {
        // A negative mCurrentOffset turns the whole update off.
        if (mCurrentOffset < 0) {
            return;
        }
        // 根据scrollOffset更新滚动位置
        if (maxOffset > 0 && !endReached) {
            // While maxOffset is positive, scrollOffset snaps to targetOffset if it is still
            // smaller in magnitude. Once it is not, endReached latches true and later calls skip
            // this block.
            if (Math.abs(scrollOffset) < Math.abs(targetOffset)) {
                // 更新scrollOffset，使其接近targetOffset
                scrollOffset = targetOffset;
            } else {
                endReached = true;
            }
        }
        int pixelsPerUnit = ScreenConfig.itemSize;
        EditorUtils.secondsToMillis(ScreenConfig.zoomTime);
    }


    public final void drawVolumeWaveform(Canvas canvas) {
        float viewHeight = (float) this.getHeight();
        // 音频线条描绘的开始位置 （半屏宽度）
        float centerWidth = (float) (screenWidth / 2);
        // Nothing is drawn until the list holds samples; resetDataList fills it with zeros.
        if (mRecDataList.isEmpty()) {
            return;
        }

        // Scroll position of the listener's scroll view in content coordinates. A null listener or
        // scroll throws here, and dispatchDraw catches it.
        float curX = (float) listener.getScroll().getScrollX();
        int pixelsPerUnit = ScreenConfig.itemSize;
        float scale = ScreenConfig.zoomTime;
        // Pixels per 100 ms at the current zoom, the same scale onMeasure uses, so a sample
        // spacing of unitWidth/10 equals 10 ms. Example: itemSize 100 and zoomTime 1 give
        // unitWidth 10 and a 1 px interval; zoomTime 0.5 gives 20 and 2 px.
        float unitWidth = (pixelsPerUnit * 0.1f) / scale;

        float oneLineInterval = unitWidth / 10.f;
        UiLogger.logLink("###################### getAudioTrackValues :" + ",mVolumeRect right:" + mVolumeRect.right + " mRecDataList:" + mRecDataList.size() + " interval:" + oneLineInterval + " curX:" + curX);

        // Integer divisor that maps sample values onto the view height less 42 px: a height of 200
        // gives 16383 / 158 = 103. A height of exactly 42 px, or more than 16425 px, makes it 0,
        // and the division below then throws.
        int RATIO = (16383 / ((int) viewHeight - 42));

        float halfHeight = viewHeight / 2.0f;

        // 设置画笔宽度为线条宽度
        volumePaint.setStrokeWidth(oneLineInterval);
        // The x position advances before the null check, so a null sample leaves a gap. The first
        // sample lands at half the screen width plus one interval, and the stroke is as wide as
        // the interval, so neighbouring lines touch.
        for (int i = 0; i < mRecDataList.size(); i++) {
            Short datum = mRecDataList.get(i);
            centerWidth = centerWidth + oneLineInterval; // 根据线条宽度和间隔计算每条线的X坐标
            if (datum == null) {
                UiLogger.logLink("drawGains null " + i);
                continue;
            }
            // datum / RATIO is integer division. With height 200 and RATIO 103, datum 10300 gives
            // temp 200 and mTempBottom 0, which the clamps below turn into 178 and 21. datum
            // -10300 gives 0 and 200, which clamp to the same span, so the sign of a sample does
            // not change the line drawn.
            float temp = halfHeight + (datum / RATIO);
            float mTempBottom = viewHeight - temp; // Bottom 距离底部的高度，
            // Both ends are kept 21 px inside the top and bottom edges.
            if (temp < 21) {
                temp = 21;
            }
            if (temp > viewHeight - 21 - 1) {
                temp = viewHeight - 21 - 1;
            }
            if (mTempBottom < 21) {
                mTempBottom = 21;
            }
            if (mTempBottom > viewHeight - 21 - 1) {
                mTempBottom = viewHeight - 21 - 1;
            }

            // Only lines strictly inside the visible window, from curX to curX + screenWidth, are
            // drawn; the rest are skipped.
            if (centerWidth > curX && centerWidth < curX + screenWidth) {
                canvas.drawLine(centerWidth, temp, centerWidth, mTempBottom, volumePaint); // 垂直线条
            }
        }
    }

    public final void init(Context context) {
        this.context = context;
        // Half of this screen width is the timeline origin. height starts at the thumbnail height
        // until onMeasure replaces it.
        screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        height = ScreenConfig.thumbHeight;
        waveColor = ContextCompat.getColor(getContext(), R.color.t3);
        lineColor = ContextCompat.getColor(getContext(), R.color.c5);

        borderWidth = DisplayUtil.dpToPx(1.0F);
        this.LINE = DisplayUtil.dpToPx(1.0F);
        //draw the bg
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);
        //draw the stroke
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(LINE);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));  // 描边颜色
        strokePaint.setStyle(Paint.Style.STROKE);  // 只显示描边
        //draw the label
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(CoreUtils.dpToPx(8.0F));
        labelPaint.setStyle(Paint.Style.FILL);

        //draw the text name
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dpToPx(12.0F));
        textPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        volumePaint.setAntiAlias(true);
        volumePaint.setColor(waveColor);
        // On screens 720 px wide, at most 1280 px tall and with density of 2 or less, the line
        // width halves from 10 to 5. drawVolumeWaveform replaces the stroke width with the sample
        // interval on every draw.
        if (DisplayUtil.getScreenWidth() == 720 && DisplayUtil.getScreenHeight() <= 1280 && CoreUtils.getDisplayMetrics2().density <= 2.0f) {
            lineWidth2 = lineWidth2 / 2;
        }
        volumePaint.setStrokeWidth(lineWidth2); // 设置线条宽度
        volumePaint.setStrokeCap(Paint.Cap.BUTT); // 设置线条端点样式

        linePaint2.setAntiAlias(true);
        linePaint2.setColor(lineColor);
        linePaint2.setStyle(Paint.Style.STROKE);
        linePaint2.setStrokeCap(Paint.Cap.BUTT);
        linePaint2.setStrokeWidth(borderWidth);
        strokeWidth = DisplayUtil.dpToPx(1.0F);


        showItemPaint = new Paint();
        showItemPaint.setAntiAlias(true);
        showItemPaint.setStrokeWidth(strokeWidth);
        showItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        showItemPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        borderPaint.setStyle(Paint.Style.STROKE);

        hideItemPaint = new Paint();
        hideItemPaint.setAntiAlias(true);
        hideItemPaint.setStrokeWidth(strokeWidth);
        hideItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        hideItemPaint.setStyle(Paint.Style.FILL);
        // When init runs from a constructor, listener is normally still null; setListener does the
        // same registration once a listener is supplied.
        if (listener != null) {
            listener.registerPositionListener(this);
        }


    }

    @Override
    public void recycler() {
        // 在清理资源时调用
        if (handler != null) {
            // After this, handler is null, so refreshView, which posts to it, must not run again.
            // Unregistering stops position callbacks to this view.
            handler.removeCallbacksAndMessages(null); // 移除所有消息
            handler = null; // 清理Handler的引用
        }
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
    }

    /**
     * Moves the playhead to the elapsed recording time. Example: start 2000 and recording began
     * 1500 ms ago gives currentTime = 3500. end only grows.
     */
    @Override
    public void refreshView() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = start + System.currentTimeMillis() - recordBeginTime;
                if (currentTime > end) {
                    end = (int) currentTime;
                }
                if (listener != null) {
                    ThumbHorizontalScrollView scroll = listener.getScroll();
                    if (scroll != null) {
                        // onSeekTo gets the scroll's progress from before setProgress moves it, so
                        // the listener sees both the old and the new position.
                        listener.onSeekTo((int) currentTime, scroll.getProgress(), false);
                        scroll.setProgress((int) currentTime);
                    }
                }
            }
        });


    }

    public void resetDataList() {
        mRecDataList.clear();
        int pixelsPerUnit = ScreenConfig.itemSize;
        float scale = ScreenConfig.zoomTime;
        float unitWidth = (pixelsPerUnit * 0.1f) / scale;
        // An itemSize of 0 makes unitWidth 0 and leaves the list empty.
        if (unitWidth == 0) {
            return;
        }
        // Adds count - 1 zero samples: a 1080 px screen gives 2159, which covers two screen widths
        // at a 1 px interval.
        int count = 2 * screenWidth;
        UiLogger.logDebug(TAG, "resetDataList:count：" + count);
        if (count > 0) {
            for (int i = 0; i < count - 1; i++) {
                mRecDataList.add(Short.valueOf("0"));
            }
        }

    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // No children are positioned here; only the current range is logged.
        int cw = screenWidth / 2;
        if (layoutMode == 1) {
            int rl = Math.round(cw + scrollOffset);
        }
        UiLogger.logDebug("onLayout", "onLayout:mEnd:" + end + " mStart:" + start);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Width is half the screen plus end mapped to pixels, and
        // height is 75 dp. Example: screen 1080, unitWidth 10 and end 5000 give 540 + 50 × 10 =
        // 1040.
        int w = screenWidth / 2;
        int h = DisplayUtil.dpToPx(75.0F);
        try {
            if (mVolumeRect != null) {
                float unitWidth = (ScreenConfig.itemSize * 0.1f) / ScreenConfig.zoomTime;
                // Uses the height from the previous pass (ScreenConfig.thumbHeight on the first);
                // this.height is updated only after.
                mVolumeRect.set(w + start / 100.0f * unitWidth, 0, w + end / 100.0f * unitWidth, height);
                w = (int) mVolumeRect.right;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.height = h;
        UiLogger.logDebug("onMeasure", "onMeasure:width:" + w);
        super.setMeasuredDimension(w, h);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }


    public boolean onDown(MotionEvent e) {
        UiLogger.logLink("ThumbNailLineGroup onDown");
        float x = e.getX();
        float y = e.getY();
        return false;
    }


    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerCompletion() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means this view consumes no touches, so they go on to the views beneath
        // it and to its parents.
        return false;
    }

    @Override
    public void freshCoverBitmap() {
    }

    @Override
    public void refreshChangeSpeed(boolean animation) {
    }


    @Override
    public void refreshMatchCutData() {
    }

    @Override
    public void onChange(Scene scene, int position) {

    }

    @Override
    public void onChange(List<Scene> sceneList) {

    }

    @Override
    public boolean onGetPosition(int position, boolean isPlaying) {
        return false;
    }

    /**
     * Forwards gestures to this view. onDown returns true whatever the outer onDown reports, so
     * the detector treats the down event as handled.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            RecordVolumeNailLineGroup.this.onDown(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Lets the scroll view intercept before the default fling handling runs; that default
            // returns false.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener == null) {
                return true;
            }
            // While the listener's menu is shown, taps are swallowed unless the listener's mode is
            // 11.
            if (listener.isShowMenu() && listener.getMode() != 11) {
                return true;
            }
            UiLogger.logLink("ThumbNailLineGroup onSingleTapConfirmed");
            float x = e.getX();
            float y = e.getY();
            return true;
        }
    }


    public void setStart(int start) {
        this.start = start;
        // Restarts the elapsed-time clock that refreshView measures from.
        this.recordBeginTime = System.currentTimeMillis();
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public void setListener(OnThumbNailListener l) {
        this.listener = l;
        if (l != null) {
            listener.registerPositionListener(this);
        }
    }

    public void setRecDataList(ArrayList<Short> mRecDataList) {
        this.mRecDataList = mRecDataList;
    }


    public RecordVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init runs in both constructors after super, so the paints and screen metrics are set
        // before the first measure or draw.
        init(context);
    }

    public RecordVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
