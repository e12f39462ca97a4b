/*
 * Draws a recorded-audio waveform as vertical bars on an editing timeline and measures its width
 * from the recording's start and end offsets. setStart or setRecordBeginTime fixes the wall-clock
 * reference. refreshView, posted on the handler, derives the current position from elapsed time,
 * pushes endOffset forward and moves the shared horizontal scroll view through the thumbnail
 * listener. onMeasure and drawWaveform both place time zero at half the screen width, so the
 * measured rectangle and the bars share one origin. recycler clears pending handler work and
 * unregisters from the listener.
 */
package com.pelvovik.ui.edit;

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

import com.pelvovik.R;
import com.pelvovik.ui.edit.listener.OnThumbNailListener;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import app.common.utils.DensityUtils;
import app.common.utils.Logger;
import app.edit.listener.PositionListener;
import app.edit.helper.TimeUtils;
import app.edit.helper.Config;

import java.util.ArrayList;
import java.util.List;

public class RecordVolumeNailLineGroup extends ThumbNailLineGroupController implements PositionListener {
    public static final String TAG = "VolumeGroup";
    public static final int CORRECTION_WIDTH = 30;
    /**
     * Read only in adjustScroll, where any negative value skips the whole adjustment.
     */
    public int trackState = 0;
    /**
     * One sample per bar, drawn left to right from the half-screen origin; null entries are logged
     * and leave a gap.
     */
    public ArrayList<Short> recDataList = new ArrayList<>();
    public Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int waveColor;
    //背景
    public Paint backgroundPaint;
    /**
     * Set in onMeasure; its right edge becomes the measured width.
     */
    public RectF volumeRect = new RectF();
    /**
     * Starts as Config.itemHeight, then onMeasure overwrites it with 75dp. Because that write
     * comes after volumeRect.set, the rectangle always takes the height from the previous pass.
     */
    public int viewHeight;
    public int gridColor;
    /**
     * Can be halved in initPaints, but drawWaveform replaces the paint's stroke width with the bar
     * spacing on every draw.
     */
    public int waveStrokeWidth = 10;
    public int gridStrokeWidth = 0;
    public OnThumbNailListener thumbListener;
    public Context context;
    public int screenWidth;
    /**
     * startOffset and endOffset share a unit with the millisecond deltas that refreshView adds to
     * them.
     */
    public int startOffset;
    public int endOffset;
    public Paint whiteStrokePaint, showItemPaint, hideItemPaint, borderPaint;
    public int borderWidth = 0;
    public int layoutMode = 0;
    public Paint labelPaint;

    public TextPaint titleTextPaint;
    /**
     * Static, so each initPaints call resets it to 1dp for every instance.
     */
    public static int LINE = 3;
    /**
     * Wall-clock reference that refreshView subtracts from the current time.
     */
    public long recordBeginTime;
    public float scrollOffset = 0;
    public static boolean isShowCover, isShowEnding;
    public RecordVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RecordVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void correctTime(int correctionWidth) {
    }

    @Override
    public void setBtnKeyframe(EditMenuItem btn) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int mStart = screenWidth / 2;
        // In layout mode 1, the right edge is taken as the half-screen origin plus the current
        // scroll offset.
        if (layoutMode == 1) {
            right = Math.round(mStart + scrollOffset);
        }
        Logger.info("onLayout", "onLayout:mEnd:" + endOffset + " mStart:" + startOffset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mStart = screenWidth / 2;
        // If the rectangle computation throws, the width falls back to half the screen.
        int width = mStart;
        // The height is fixed at 75dp whatever the measure spec asks.
        int height = DensityUtils.dip2px(75);
        try {
            if (volumeRect != null) {
                float left = screenWidth / 2;
                // Pixels per time unit. For example, itemWidth 100 and itemDuration 1 give 100 *
                // 0.1 / 1 = 10.
                float perSecondDistance = Config.itemWidth * 0.1f / Config.itemDuration;
                // With perSecondDistance 10 and endOffset 1000, right = 1000 / 100 * 10 + left =
                // 100 px past the half-screen origin.
                float right = (float) (endOffset / 100.0f * perSecondDistance + left);
                float start = (float) (startOffset / 100.0f * perSecondDistance + left);
                volumeRect.set(start, 0, right, viewHeight);
                width = (int) volumeRect.right;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHeight = height;
        Logger.info("onMeasure", "onMeasure:width:" + width);
        setMeasuredDimension(width, height);
    }

    public ArrayList<Short> getRecDataList() {
        return recDataList;
    }

    /**
     * Replaces the samples with count - 1 zeros. A screen 1080 px wide gives 2159 entries. Each
     * zero draws as a zero-length line at the vertical middle.
     */
    public void resetDataList() {
        recDataList.clear();
        float perSecondDistance = Config.itemWidth * 0.1f / Config.itemDuration;
        // If the spacing is zero, the list is left empty, and drawWaveform then returns at once.
        if (perSecondDistance != 0f) {
            int count = screenWidth * 2;
            Logger.info(TAG, "resetDataList:count：" + count);
            if (count > 0) {
                for (int i = 0; i < count - 1; i++) {
                    recDataList.add(Short.valueOf("0"));
                }
            }
        }
    }

    public float scrollSpeed = 0;
    public boolean isScrolling = false;
    public float autoScrollDistance = 0;


    /**
     * Bound to the looper of the thread that builds the view. It drives the auto-scroll loop for
     * message 31 and runs the Runnables posted by refreshView.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 31:
                    if (isScrolling) {
                        // Each pass adds speed * 70 to the offset and then queues itself again.
                        // Removing message 31 first keeps at most one copy queued, and a speed of
                        // zero ends the loop.
                        if (scrollSpeed != 0) {
                            scrollOffset += (scrollSpeed * 70);
                            adjustScroll();
                            messageHandler.removeMessages(31);
                            messageHandler.sendEmptyMessage(31);
                        } else {
                            isScrolling = false;
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * While auto-scroll distance is positive and the end is not yet reached, the offset snaps
     * straight to maxOffset. Once its magnitude is no longer smaller, reachedEnd latches true and
     * stops further snapping until something resets it.
     */
    public final void adjustScroll() {
        if (trackState >= 0) {
            if (autoScrollDistance > 0 && !reachedEnd) {
                if (Math.abs(scrollOffset) < Math.abs(maxOffset)) {
                    scrollOffset = maxOffset;
                } else {
                    reachedEnd = true;
                }
            }
            int lineWidth = Config.itemWidth;
            TimeUtils.refresh(Config.itemDuration);
        }
    }
    public float maxOffset = 0;
    public boolean reachedEnd = false;
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the waveform paints over them. Any exception from drawing,
        // such as a missing listener, is caught so the rest of the frame still renders.
        super.dispatchDraw(canvas);
        try {
            drawWaveform(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawWaveform(Canvas canvas) {
        float height = getHeight();
        float scrollWidth = screenWidth / 2;
        // This check comes before the listener is touched, so an empty list draws nothing even
        // without a listener.
        if(recDataList.isEmpty()){
            return;
        }
        float currentScrollX = thumbListener.getScroll().getScrollX();
        float perSecondDistance = Config.itemWidth * 0.1f / Config.itemDuration;
        // The bar spacing also serves as each bar's stroke width, so adjacent bars touch.
        // perSecondDistance 10 gives 1 px bars 1 px apart.
        float score = perSecondDistance / 10;
        Logger.error("###################### getAudioTrackValues :,mVolumeRect right:" + volumeRect.right+" mRecDataList:"+recDataList.size()+" interval:"+score+" curX:"+currentScrollX);
        // Amplitude units per pixel. A height of 200 gives 16383 / 158 = 103. At a height of 42 px
        // or less the divisor is zero, and the ArithmeticException is caught in dispatchDraw.
        int base = 16383 / ((int) height - 2 * 21);
        float mid = height / 2f;
        wavePaint.setStrokeWidth(score);
        float prevX = scrollWidth;
        for (int i = 0; i < recDataList.size(); i++) {
            Short value = recDataList.get(i);
            // X advances before drawing, so the first bar sits one spacing past the origin.
            prevX += score;
            if (value == null) {
                Logger.error("drawGains null " + i);
            } else {
                // The division is an integer division. Height 200, base 103 and value 5150 give 50
                // + 100 = 150 for topY and 50 for botY, so the bar is mirrored about the middle.
                // Negative values flip which end is top.
                float topY = value / base + mid;
                float botY = height - topY;
                //防止差值太大 线条画出图片外
                if (topY < 21) topY = 21;
                // Both ends are clamped into [21, height - 22] so the bar stays inside the track's
                // margins.
                if (topY > height - 21 - 1) topY = height - 21 - 1;
                if (botY < 21) botY = 21;
                if (botY > height - 21 - 1) botY = height - 21 - 1;
                // Only bars strictly inside the visible window [scrollX, scrollX + screenWidth]
                // are drawn. Bars off-screen still advance x.
                if (prevX > currentScrollX && prevX < currentScrollX + screenWidth) {
                    canvas.drawLine(prevX, topY, prevX, botY, wavePaint);
                }
            }

        }
    }
    @Override
    public void cancelLongPress() {
        Logger.error("actionLongPress cancel");
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so events fall through to the parent.
        return false;
    }

    public boolean onDown(MotionEvent e) {
        Logger.error("ThumbNailLineGroup onDown");
        float x = e.getX();
        float y = e.getY();
        return false;
    }
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            RecordVolumeNailLineGroup.this.onDown(e);
            // Returning true keeps the gesture detector receiving the rest of the gesture.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Before default fling handling, asks the shared scroll view to intercept.
            thumbListener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            if (thumbListener != null) {
                // Reacts only when the listener's menu is hidden or its mode is 11. The tap is
                // consumed either way.
                if (!thumbListener.isShowMenu() || thumbListener.getMode() == 11) {
                    Logger.error("ThumbNailLineGroup onSingleTapConfirmed");
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();

                }
            }

            return true;
        }

    }



    @Override
    public void setListener(OnThumbNailListener listener) {
        this.thumbListener = listener;
        if (listener != null) {
            // Registration makes this view a position listener of the new listener. recycler
            // undoes it.
            listener.registerPositionListener(this);
        }
    }

    @Override
    public void replace(int index, Scene newScene) {

    }

    @Override
    public void delete(int index) {

    }

    @Override
    public void changeScene(int index, Scene newScene) {

    }

    @Override
    public void changeSceneReload(int index, Scene newScene) {

    }

    @Override
    public void setSceneList(List<Scene> sceneList) {

    }

    @Override
    public void onChange(List<Scene> scenes) {

    }

    @Override
    public void onChange(Scene scene, int index) {

    }

    @Override
    public void addScene(int index, Scene newScene) {

    }

    @Override
    public void addEnding(Scene ending) {

    }

    @Override
    public void startLoadPicture(List<Scene> sceneList) {

    }

    @Override
    public void startLoadPicture() {

    }

    @Override
    public void addSceneList(List<Scene> sceneList) {

    }

    @Override
    public void addSceneList(List<Scene> sceneList, int index) {

    }

    @Override
    public void sortEnd() {

    }

    @Override
    public void split(Scene firstScene, Scene secondScene) {

    }

    @Override
    public void freshCoverBitmap() {

    }

    @Override
    public void zoomStart() {

    }

    @Override
    public void zoomChange() {

    }


    @Override
    public void zoomChange(float mScaleFacoter) {

    }

    @Override
    public boolean isZoomIng() {
        return false;
    }

    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerCompletion() {

    }

    @Override
    public void refreshView() {
        // Must not be called after recycler, which nulls the handler.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                long changeTime = System.currentTimeMillis();
                // Elapsed time is added to the start offset. With startOffset 2000 and 1500 ms
                // since recordBeginTime, the position is 3500.
                long mCurrentTime = startOffset + (changeTime - recordBeginTime);
                if (mCurrentTime > endOffset) {
                    // endOffset only moves forward here, so the measured width never shrinks
                    // during recording.
                    endOffset = (int) mCurrentTime;
                }
                if (thumbListener != null) {
                    ThumbHorizontalScrollView scroll = thumbListener.getScroll();
                    if (scroll != null) {
                        // onSeekTo runs before setProgress, so the listener receives the scroll
                        // view's previous progress as its second argument.
                        thumbListener.onSeekTo((int) mCurrentTime, scroll.getProgress(), false);
                        scroll.setProgress((int) mCurrentTime);
                    }
                }
            }
        });
    }

    @Override
    public void refresh(boolean isSeek) {

    }

    @Override
    public void refreshChangeSpeed(boolean isSeek) {

    }

    @Override
    public void startLoadPictureSeek() {

    }

    @Override
    public void recycler() {
        if (messageHandler != null) {
            // Passing null removes every pending message and Runnable, which stops both the
            // auto-scroll loop and queued refreshes.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (thumbListener != null) {
            thumbListener.unregisterPositionListener(this);
        }
    }

    @Override
    public void setHideHandle(boolean isHideHandle) {


    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setIndex(int index, boolean isSeek) {

    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void startLoadPicture(int index) {

    }

    @Override
    public int undoReduction(ArrayList<Scene> sceneList) {
        return 0;
    }

    @Override
    public void setShowMute(boolean isShow) {

    }

    @Override
    public void setBase(boolean isShow) {

    }

    @Override
    public void refreshMatchCutData() {

    }

    @Override
    public void freshKeyframe(int index) {

    }

    @Override
    public void removeEding() {

    }

    @Override
    public void setMute(boolean isMute) {

    }

    @Override
    public void updateKeyFrame(MediaObject mediaObject, MediaObject mediaObject1) {

    }

    @Override
    public boolean onGetPosition(int timestamp, boolean isFromSeek) {

        // Always returns false and does nothing with the timestamp.
        return false;
    }


    public final void initPaints(Context context) {
        this.context = context;
        // The screen width comes from display metrics and sets the half-screen origin for both
        // measuring and drawing.
        screenWidth = CoreUtils.getMetrics().widthPixels;
        viewHeight = Config.itemHeight;
        waveColor = ContextCompat.getColor(getContext(), R.color.t3);
        gridColor = ContextCompat.getColor(getContext(), R.color.c5);
        gridStrokeWidth = DensityUtils.dip2px(1);
        LINE = DensityUtils.dip2px(1);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setStrokeWidth(LINE);
        whiteStrokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(CoreUtils.dip2px(context, 8));
        labelPaint.setStyle(Paint.Style.FILL);

        titleTextPaint = new TextPaint();
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(CoreUtils.dip2px(context, 12));
        titleTextPaint.setColor(ContextCompat.getColor(context, R.color.white));


        wavePaint.setAntiAlias(true);
        wavePaint.setColor(waveColor);
        // Halves the default stroke for 720-wide screens at most 1280 high with density up to 2.
        if (DensityUtils.getScreenWidth() == 720 && DensityUtils.getScreenHeight() <= 1280 && CoreUtils.getMetrics().density <= 2f) {
            waveStrokeWidth = waveStrokeWidth / 2;
        }
        wavePaint.setStrokeWidth(waveStrokeWidth);
        // BUTT caps keep each bar exactly the span between its clamped ends.
        wavePaint.setStrokeCap(Paint.Cap.BUTT);

        //画网格
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.BUTT);
        gridPaint.setStrokeWidth(gridStrokeWidth);

        borderWidth = DensityUtils.dip2px(1);

        showItemPaint = new Paint();
        showItemPaint.setAntiAlias(true);
        showItemPaint.setStrokeWidth(borderWidth);
        showItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        showItemPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        borderPaint.setStyle(Paint.Style.STROKE);

        hideItemPaint = new Paint();
        hideItemPaint.setAntiAlias(true);
        hideItemPaint.setStrokeWidth(borderWidth);
        hideItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        hideItemPaint.setStyle(Paint.Style.FILL);
        // Registers only if a listener is already set when this runs; setListener also registers.
        if (thumbListener != null)
            thumbListener.registerPositionListener(this);
    }

    public void setStart(int startPosition) {
        this.startOffset = startPosition;
        // Restarts the elapsed-time clock, so refreshView counts from this call.
        this.recordBeginTime = System.currentTimeMillis();
    }

    public void setEnd(int endOffset) {
        this.endOffset = endOffset;
    }




    public void setRecDataList(ArrayList<Short> recDataList) {
        // Keeps the caller's list, not a copy, so later changes by the caller appear on the next
        // draw.
        this.recDataList = recDataList;
    }


    @Override
    public void setRecordBeginTime(long recordBeginTime) {
        // Overrides the reference set by setStart without touching startOffset.
        this.recordBeginTime = recordBeginTime;
    }
}
