/*
 * Draws a music clip's volume samples as a filled waveform mirrored about the view's vertical
 * center, sized and placed on an editing timeline, with the played span painted over in a second
 * color. setDataList stores the samples and the SoundInfo, takes the clip end for the width and
 * requests layout. onMeasure turns that end and the zoom settings into a width, and dispatchDraw
 * calls drawWave, which maps trim and start times to pixels, walks the samples at the clip's speed
 * and draws only points inside the visible scroll window. setStart and setProgress set the played
 * span that isIndexPlayed tests. Most controller overrides are empty, and touch events are not
 * consumed.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.media.EditorUtils;
import app.media.ScreenConfig;

/**
 * 音量曲线图
 */
public class MusicVolumeLineGroup extends ThumbNailLineGroupController {

    public static final String TAG = "MusicVolumeLineGroup";
    private ArrayList<Float> dataList = new ArrayList<>();
    private RectF rect = new RectF();
    private Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SoundInfo soundInfo;
    private OnThumbNailListener listener;
    public static boolean isShowCover;
    /**
     * Played-span start in the same milliseconds as sample times, set by setStart and read by
     * isIndexPlayed.
     */
    private float start = 0;
    /**
     * Clip end used only for the measured width, taken from SoundInfo.getEnd in setDataList or
     * from setEnd.
     */
    private int end = 0;
    private int screenWidth;
    private int foreColor;
    private int bgColor;
    /**
     * Largest sample value found by setDataList, or the value given to setVolumeMax.
     */
    private float volumeMax = 0;
    /**
     * Played-span end in the same milliseconds as sample times; while it is 0, no sample counts as
     * played.
     */
    private float progress = 0;
    public static boolean isShowEnding;
    private float position = 0;
    private boolean playing = false;

    /**
     * Message 31 re-posts itself at once while playing is true and position is nonzero, and clears
     * playing once position is 0. Other messages are ignored, and returning false leaves every
     * message unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 31:
                    if (playing) {
                        if (position != 0) {
                            handler.removeMessages(31);
                            handler.sendEmptyMessage(31);
                        } else {
                            playing = false;
                        }
                    }
                    break;
            }
            return false;
        }
    });

    public MusicVolumeLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MusicVolumeLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Drops pending messages and then the handler itself, so the handler field is null afterwards.
     */
    @Override public void recycler() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Both paints fill shapes: playPaint (color t3) fills the whole waveform and bgPaint
     * (music_play_bg) fills the played span drawn over it. screenWidth feeds both the measured
     * width and the visible-window test in drawWave.
     */
    private void initPaints(Context context) {
        DisplayMetrics displayMetrics = CoreUtils.getDisplayMetrics2();
        screenWidth = displayMetrics.widthPixels;
        foreColor = ContextCompat.getColor(getContext(), R.color.t3);
        bgColor = ContextCompat.getColor(getContext(), R.color.music_play_bg);
        playPaint.setAntiAlias(true);
        playPaint.setDither(true);
        playPaint.setColor(foreColor);
        playPaint.setStrokeCap(Paint.Cap.BUTT);
        playPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeCap(Paint.Cap.BUTT);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    @Override public void zoomChange() {

    }

    @Override public void cancelLongPress() {
        UiLogger.logLink("actionLongPress cancel");
    }

    /**
     * Returning false leaves touches to parent views; this view consumes none.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override public boolean performClick() {
        return super.performClick();
    }

    /**
     * Children are drawn first, then the waveform. Any exception from drawWave, such as one from a
     * listener that was never set, is printed so drawing does not stop the view.
     */
    @Override public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try {
            drawWave(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public int getIndex() {
        return 0;
    }

    @Override public void setIndex(int index) {

    }

    @Override public void setIndex(int index, boolean select) {

    }

    @Override public void setSceneList(List<Scene> sceneList) {

    }

    @Override public void addSceneList(List<Scene> sceneList) {

    }

    @Override public void addSceneList(List<Scene> sceneList, int index) {

    }

    @Override public void changeScene(int index, Scene scene) {

    }

    @Override public void startLoadPicture() {

    }

    @Override public void addScene(int position, Scene scene) {

    }

    @Override public void replace(int position, Scene theLeftScene) {

    }

    @Override public void delete(int position) {

    }

    @Override public int undoReduction(ArrayList<Scene> theRemovedScenes) {
        return 0;
    }

    @Override public void changeSceneReload(int position, Scene scene) {

    }

    @Override public void freshKeyframe(int type) {

    }

    @Override public void startLoadPictureSeek() {

    }

    @Override public void freshCoverBitmap() {

    }

    @Override public void split(Scene scene, Scene right, boolean userCover) {

    }

    @Override public void startLoadPicture(List<Scene> thumbnails) {

    }

    @Override public void zoomChange(float scale) {

    }

    @Override public void sortEnd() {

    }

    @Override public void refreshMatchCutData() {

    }

    @Override public void updateKeyFrame(MediaObject src, MediaObject des) {

    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = screenWidth;
        int height = DisplayUtil.dpToPx(76.0f);
        try {
            if (null != rect) {
                // px is itemSize * 0.1 / zoomTime, so itemSize 100 and zoomTime 1 give 10.
                float px = ScreenConfig.itemSize * 0.1f / ScreenConfig.zoomTime;
                // end / 100 is scaled by px, then the screen width less 56dp is added. E.g. end
                // 3000 with px 10 gives 300, plus 1080 minus 168 (56dp at density 3) gives 1212.
                float right = end / 100.0f * px + screenWidth - DisplayUtil.dpToPx(56.0f);
                rect.set(0, 0, right, height);
                // If anything above throws, width stays at the screen width; height is always
                // 76dp.
                width = (int) rect.right;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiLogger.logDebug("onMeasure", "ThumbHorizontalScrollView:width2:" + width);

        setMeasuredDimension(width, height);

    }

    @Override public void startLoadPicture(int position) {

    }

    @Override public void refresh(boolean setSelect) {

    }

    @Override public void refreshView() {

    }

    @Override public void refreshChangeSpeed(boolean setSelect) {

    }

    @Override public boolean isZoomIng() {
        return false;
    }

    @Override public void onChange(List<Scene> recycler) {

    }

    @Override public void onChange(Scene scene, int position) {

    }

    @Override public void zoomStart() {

    }

    /**
     * 添加尾部
     *
     * @param scene
     */
    @Override public void addEnding(Scene scene) {

    }

    @Override public void removeEding() {

    }

    @Override public void setBtnKeyframe(EditMenuItem btnKeyframe) {

    }

    /**
     * onDown delegates to the outer onDown but still returns true, so later gestures are reported.
     * onFling asks the listener's scroll container to intercept, so the listener must be set.
     * Every confirmed single tap is consumed.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override public boolean onDown(MotionEvent e) {
            MusicVolumeLineGroup.this.onDown(e);
            return true;
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != listener && listener.isShowMenu() && (listener.getMode() == 11)) {
                return true;
            }
            return true;
        }
    }

    /**
     * Only logs and returns false.
     */
    public boolean onDown(MotionEvent event) {
        UiLogger.logLink("ThumbNailLineGroup onDown");
        float x = event.getX();
        float y = event.getY();
        return false;
    }

    /**
     * 绘制音量波形，已播放的部分再用 bgPaint 覆盖绘制
     */
    private void drawWave(Canvas canvas) {
        // Nothing is drawn until setDataList has supplied both samples and a SoundInfo.
        if (null == soundInfo) {
            return;
        }
        if (dataList.isEmpty()) {
            return;
        }
        // The visible window runs from scrollX to scrollX plus screen width, read from the
        // listener's scroll container.
        float scrollX = listener.getScroll().getScrollX();
        // Half the view height is the center line the waveform mirrors about.
        float height = getHeight() / 2.0f;
        // The local start and end are trim start and trim end in pixels and shadow the fields of
        // the same names; isIndexPlayed still reads the field start. Each time is divided by
        // secondsToMillis(zoomTime) and multiplied by itemSize.
        int start = (int) ((float) soundInfo.getTrimStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        int end = (int) ((float) soundInfo.getTrimEnd() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        // step1 is the clip's start position in pixels, the x where the waveform begins.
        int step1 = (int) ((float) soundInfo.getStart() * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
        // Drawn length in pixels is the trimmed span divided by speed, so at speed 2 a 400 px trim
        // takes 200 px.
        int end1 = (int) (((end - start) / soundInfo.getSpeed()));
        // Pixel step per sample, half of onMeasure's px; itemSize 100 and zoomTime 1 give 5 px.
        float scale = ScreenConfig.itemSize * 0.05f / ScreenConfig.zoomTime;
        float x00 = step1;
        final float baseX = x00;
        ArrayList<Float> dataList = this.dataList;
        int index = 0;
        int count = 0;
        int step = 0;
        int pointCount = 0;
        // linePath1 traces the top edge and linePath2 the bottom edge; addPath joins them and the
        // result is filled. The progress pair does the same for the played span.
        Path linePath1 = new Path();
        Path linePath2 = new Path();
        linePath1.moveTo(x00 + 1, height);
        linePath2.moveTo(x00 + 1, height);
        Path progressLinePath1 = new Path();
        Path progressLinePath2 = new Path();
        progressLinePath1.moveTo(x00 + 1, height);
        progressLinePath2.moveTo(x00 + 1, height);
        float x0 = x00;
        float xPx = x0;
        boolean progressStarted = false;
        // x0 advances one step before each sample, so the first sample lands one step right of
        // baseX, and a point within 1 px of baseX is skipped.
        while (index < dataList.size()) {
            x0 += scale;
            if (!((x0 - 1) <= baseX)) {
                // Stops once a point would reach the clip end at step1 + end1, stepping x0 back to
                // the last drawn x so the paths close there.
                if ((x0 + 1) >= end1 + step1) {
                    x0 -= scale;
                    break;
                }
                // Points outside the visible window are skipped but still advance x0 and the
                // sample index.
                if (!(x0 < scrollX) && !(x0 > (screenWidth + scrollX))) {
                    // Amplitude is scaled by 1.5 and raised to at least 2 px, so quiet samples
                    // still show a thin line, split evenly above and below the center.
                    Float value = dataList.get(index) * 1.5f;
                    if (null != value) {
                        if (value < 2) {
                            value = 2f;
                        }
                        float y0 = height - value / 2, y1 = height + value / 2;
                        linePath1.lineTo(x0, y0);
                        linePath2.lineTo(x0, y1);

                        if (isIndexPlayed(index)) {//当前索引匹配上当前时间轴  上色
                            // The first played point starts a new contour at the center line, so
                            // the played fill begins there rather than at baseX.
                            if (!progressStarted) {
                                progressLinePath1.moveTo(x0, height);
                                progressLinePath2.moveTo(x0, height);
                                progressStarted = true;
                            }
                            progressLinePath1.lineTo(x0, y0);
                            progressLinePath2.lineTo(x0, y1);
                            xPx = x0;
                        }

                        // count includes skipped points, so after every 500 samples walked the
                        // current shape is closed at the center, filled, and restarted at this x.
                        // step records how many such flushes were done.
                        if ((step + 1) <= (count / 500)) {
                            step++;

                            linePath1.lineTo(x0, height);
                            linePath2.lineTo(x0, height);
                            linePath1.addPath(linePath2);
                            canvas.drawPath(linePath1, playPaint);
                            linePath1 = new Path();
                            linePath2 = new Path();
                            linePath1.moveTo(x0, height);
                            linePath2.moveTo(x0, height);
                            linePath1.lineTo(x0, y0);
                            linePath2.lineTo(x0, y1);

                            // The played shape is flushed the same way, closing at xPx, the last
                            // played x.
                            if (isIndexPlayed(index)) {
                                progressLinePath1.lineTo(xPx, height);
                                progressLinePath2.lineTo(xPx, height);
                                progressLinePath1.addPath(progressLinePath2);
                                canvas.drawPath(progressLinePath1, bgPaint);
                                progressLinePath1 = new Path();
                                progressLinePath2 = new Path();
                                progressLinePath1.moveTo(xPx, height);
                                progressLinePath2.moveTo(xPx, height);
                                progressLinePath1.lineTo(xPx, y0);
                                progressLinePath2.lineTo(xPx, y1);
                            }
                        }
                    }
                }
            }
            // The sample index follows speed: at speed 2 it reads samples 0, 2, 4; at 0.5 it reads
            // 0, 0, 1, 1. The loop ends when the index runs past the list.
            pointCount++;
            index = (int) (pointCount * soundInfo.getSpeed());
            count++;
        }
        // Closes and fills whatever remains of both shapes. The played fill is drawn last with
        // bgPaint, over the waveform.
        linePath1.lineTo(x0, height);
        linePath2.lineTo(x0, height);
        linePath1.addPath(linePath2);
        canvas.drawPath(linePath1, playPaint);
        progressLinePath1.lineTo(xPx, height);
        progressLinePath2.lineTo(xPx, height);
        progressLinePath1.addPath(progressLinePath2);
        canvas.drawPath(progressLinePath1, bgPaint);
    }

    /**
     * A sample counts as played when its time index * 50 lies strictly between start (moved back
     * 500 when above 500) and progress; progress must also be positive and past start. E.g. start
     * 2000, progress 5000 give a lower bound of 1500, so sample 40 (2000) counts and sample 30
     * (1500) does not.
     */
    private boolean isIndexPlayed(int index) {
        index = index * 50;//每隔50毫秒，一个点
        if (start >= 0) {
            if (progress > 0 && progress > start) {
                float startNew = start;
                if (startNew > 500) {
                    startNew -= 500;
                }
                if (startNew < index && index < progress) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Float> getDataList() {
        return dataList;
    }

    /**
     * Both arguments must be non-null. volumeMax becomes the largest sample, end comes from the
     * SoundInfo, and requestLayout remeasures the width that depends on end.
     */
    public void setDataList(ArrayList<Float> dataList, SoundInfo soundInfo) {
        volumeMax = 0;
        this.dataList = dataList;
        if (!dataList.isEmpty()) {
            for (Float item : dataList) {
                if (volumeMax < item) {
                    volumeMax = item;
                }
            }
        }
        this.soundInfo = soundInfo;
        this.end = soundInfo.getEnd();
        requestLayout();
    }

    @Override public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    /**
     * Only a redraw is needed, since start changes the played span but not the width.
     */
    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    /**
     * The width depends on end, so the view is remeasured.
     */
    public void setEnd(int end) {
        this.end = end;
        requestLayout();
    }

    /**
     * The value is compared with sample times in isIndexPlayed, then the view is redrawn.
     */
    public void setProgress(float index) {
        this.progress = index;
        invalidate();
    }

    @Override public void setHideHandle(boolean hideHandle) {
    }

    @Override public void setBase(boolean isBase) {

    }

    @Override public void setShowMute(boolean showMute) {

    }

    @Override public void setRecordBeginTime(long startTime) {

    }

    @Override public void setMute(boolean mute) {

    }

    public void setVolumeMax(float volumeMax) {
        this.volumeMax = volumeMax;
    }
}
