/*
 * Draws a music clip's volume waveform as a filled band mirrored about the view's vertical center,
 * inside a horizontally scrolling timeline. setDataList supplies the per-sample levels and the
 * SoundInfo, sets endTime and triggers a re-measure whose width grows with endTime. dispatchDraw
 * then maps each sample to an x position from the trim, speed, start and zoom settings, and traces
 * only the samples inside the current scroll window. A second band in the background color is
 * drawn over samples lying between the start time and playback progress given by setStart and
 * setProgress. setListener must be called before drawing, because drawing reads the scroll
 * position through the listener, and most controller callbacks here are no-ops.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.edit.listener.OnThumbNailListener;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import lib.base.utils.DensityUtils;
import lib.base.utils.Logger;
import lib.edit.timeline.TimeUtils;
import lib.edit.timeline.Config;

import java.util.ArrayList;
import java.util.List;

//音量折线
public class MusicVolumeLineGroup extends ThumbNailLineGroupController {
    public static final String TAG = "MusicVolumeLineGroup";
    //显示封面
    public static boolean isShowCover = false;
    //显示片尾
    public static boolean isShowEnding = false;
    public OnThumbNailListener thumbNailListener;
    /**
     * Per-sample volume levels; setDataList replaces this reference with the caller's list, so
     * later changes to that list show on the next draw.
     */
    public ArrayList<Float> volumeData = new ArrayList<>();
    /**
     * Screen width in pixels, read once at construction; it bounds the horizontal culling window
     * in drawVolumeLine and pads the measured width in onMeasure.
     */
    public int screenWidth;
    /**
     * Holds the measured bounds; onMeasure sets its right edge and uses it as the view width.
     */
    public RectF contentRect = new RectF();
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int lineColor;
    public int playBgColor;

    public MusicVolumeLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MusicVolumeLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Both paints fill closed paths: linePaint in the t3 color for the full waveform, bgPaint in
     * the music_play_bg color for the highlighted part.
     */
    public final void initPaints(Context context) {
        screenWidth = CoreUtils.getMetrics().widthPixels;
        lineColor = ContextCompat.getColor(getContext(), R.color.t3);
        playBgColor = ContextCompat.getColor(getContext(), R.color.music_play_bg);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(playBgColor);
        bgPaint.setStrokeCap(Paint.Cap.BUTT);
        bgPaint.setStyle(Paint.Style.FILL);

    }

    public SoundInfo soundInfo;
    /**
     * Left bound of the highlighted range read by isSampleVisible; the local of the same name in
     * drawVolumeLine is in timeline units and leaves this field untouched.
     */
    public float startTime = 0;
    /**
     * Set from SoundInfo.getEnd or setEnd; onMeasure turns it into the view width.
     */
    public int endTime = 0;
    public float volumeMax = 0;
    /**
     * Right bound of the highlighted range in isSampleVisible; while it is 0 no sample is
     * highlighted.
     */
    public float progress = 0;

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawing errors are caught and printed, so a bad index or missing listener does not
        // propagate out of dispatchDraw after the children are drawn.
        try {
            drawVolumeLine(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制音量
     *
     * @param canvas
     */
    public final void drawVolumeLine(Canvas canvas) {
        // Nothing is drawn until setDataList has supplied both a SoundInfo and a non-empty list.
        if (soundInfo == null || volumeData.isEmpty()) {
            return;
        }
        // Requires setListener first; the scroll offset places the window used to cull samples.
        float scrollX = thumbNailListener.getScroll().getScrollX();
        float height = getHeight();
        // 纵坐标
        float centreLine = height / 2;
        // 获取offset定位
        int timelineOffset = (int) (soundInfo.getTrimStart() * 1.0f / TimeUtils.getUnitTime(Config.zoomFactor) * Config.thumbWidth);
        // 获取真实的素材长度
        int timelineTemp = (int) (soundInfo.getTrimEnd() * 1.0f / TimeUtils.getUnitTime(Config.zoomFactor) * Config.thumbWidth);
        // 素材计算最终显示的长度
        int timelineWidth = (int) ((timelineTemp - timelineOffset) / soundInfo.getSpeed());
        // 获取开始的时间
        float startTime = soundInfo.getStart() * 1.0f / TimeUtils.getUnitTime(Config.zoomFactor);
        // Trim start and end become pixels as time / unitTime * thumbWidth, and the trimmed length
        // is divided by speed, so at speed 2 a 400 px trim takes 200 px; start is the clip's left
        // edge in pixels.
        int start = (int) (startTime * Config.thumbWidth);
        // 每level获取的屏幕宽度
        float eachWidth = 0.05f * Config.thumbWidth / Config.zoomFactor;
        // eachWidth is the pixel step per sample: with thumbWidth 100 and zoomFactor 1 each sample
        // advances 5 px from this left edge.
        float offsetX = start;
        ArrayList<Float> data = volumeData;
        Paint linePaint = this.linePaint;
        Paint bgPaint = this.bgPaint;
        // The top and bottom paths trace the full waveform above and below the center line; the bg
        // pair traces only highlighted samples. Each pair is later joined into one filled shape.
        Path topPath = new Path();
        Path bottomPath = new Path();
        Path bgtopPath = new Path();
        Path bgbottomPath = new Path();
        topPath.moveTo(offsetX + 1, centreLine);
        bottomPath.moveTo(offsetX + 1, centreLine);
        bgtopPath.moveTo(offsetX + 1, centreLine);
        bgbottomPath.moveTo(offsetX + 1, centreLine);
        // nextLevel counts flushed 500-point chunks; level is the output step and tempLevel the
        // data index it maps to.
        int nextLevel = 0;
        int size = data.size();
        int tempLevel = 0;
        // 已遍历的点数
        int pointCount = 0;
        float offsetTime = offsetX;
        float bgt = offsetX;
        int level = 0;
        // tempLevel is (int)(level * speed), so at speed 2 level 3 reads sample 6 and every other
        // sample is skipped, while at speed 0.5 samples repeat.
        while (tempLevel < size) {
            offsetTime += eachWidth;
            // Steps still within 1 px of the start add no vertex, so the first vertex is not
            // stacked on the starting point.
            if (offsetTime - 1 <= offsetX) {
                level += 1;
                tempLevel = (int) (level * soundInfo.getSpeed());
                pointCount += 1;
                continue;
            }
            // Stops before passing the clip's right edge; stepping back keeps offsetTime at the
            // last drawn x for the closing segment.
            if (offsetTime + 1 >= timelineWidth + start) {
                offsetTime -= eachWidth;
                break;
            }

            // 当前处于滑动区域外
            if (offsetTime < scrollX || offsetTime > scrollX + screenWidth) {
                // Samples outside the window from scrollX to scrollX + screenWidth advance the
                // index but add no vertex, keeping the paths limited to what is on screen.
                level += 1;
                tempLevel = (int) (level * soundInfo.getSpeed());
                pointCount += 1;
                continue;
            }

            // Each level is scaled by 1.5 to give the bar height in pixels, split evenly above and
            // below the center line.
            Float heightLevel = (data.get(tempLevel)) * 1.5f;
            if (heightLevel == null) {
                level += 1;
                tempLevel = (int) (level * soundInfo.getSpeed());
                pointCount += 1;
                continue;
            }
            // A floor of 2 keeps silent samples visible as a thin line.
            if (heightLevel < 2) {
                heightLevel = 2f;
            }
            // 计算中线上下
            float drawTop = centreLine - heightLevel / 2;
            float drawBottom = centreLine + heightLevel / 2;
            topPath.lineTo(offsetTime, drawTop);
            bottomPath.lineTo(offsetTime, drawBottom);
            // 总体背景
            boolean isDraw = isSampleVisible(tempLevel);
            // Only samples accepted by isSampleVisible extend the background band; bgt remembers
            // the last such x so the band closes there.
            if (isDraw) {
                bgtopPath.lineTo(offsetTime, drawTop);
                bgbottomPath.lineTo(offsetTime, drawBottom);
                bgt = offsetTime;
            }
            // 每500个点画线
            int part = 500;
            // Every 500 traversed points the current shape is closed back to the center line,
            // filled and restarted; pointCount includes skipped samples, so the first flush comes
            // at pointCount 500 and the next at 1000.
            if (pointCount / part > nextLevel) {
                nextLevel++;
                topPath.lineTo(offsetTime, centreLine);
                bottomPath.lineTo(offsetTime, centreLine);
                topPath.addPath(bottomPath);
                // 矩形填充
                canvas.drawPath(topPath, linePaint);

                // The new paths start at the center and climb to the current vertex, so
                // consecutive chunks join without a gap.
                topPath = new Path();
                bottomPath = new Path();
                topPath.moveTo(offsetTime, centreLine);
                bottomPath.moveTo(offsetTime, centreLine);

                topPath.lineTo(offsetTime, drawTop);
                bottomPath.lineTo(offsetTime, drawBottom);
                // The background chunk is flushed only when this sample is highlighted; otherwise
                // it keeps growing until the final close.
                if (isDraw) {
                    bgtopPath.lineTo(bgt, centreLine);
                    bgbottomPath.lineTo(bgt, centreLine);
                    bgtopPath.addPath(bgbottomPath);
                    canvas.drawPath(bgtopPath, bgPaint);
                    bgtopPath = new Path();
                    bgbottomPath = new Path();
                    bgtopPath.moveTo(bgt, centreLine);
                    bgbottomPath.moveTo(bgt, centreLine);
                    bgtopPath.lineTo(bgt, drawTop);
                    bgbottomPath.lineTo(bgt, drawBottom);
                }
            }
            level += 1;
            tempLevel = (int) (level * soundInfo.getSpeed());
            pointCount += 1;
        }
        // 需要补充最后的矩形
        topPath.lineTo(offsetTime, centreLine);
        bottomPath.lineTo(offsetTime, centreLine);
        topPath.addPath(bottomPath);
        // 矩形填充
        canvas.drawPath(topPath, linePaint);
        bgtopPath.lineTo(bgt, centreLine);
        bgbottomPath.lineTo(bgt, centreLine);
        bgtopPath.addPath(bgbottomPath);
        canvas.drawPath(bgtopPath, bgPaint);
    }

    // 动画进行中且音量不为0时持续重发消息
    public Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 31 re-posts itself with no delay while isAnimating is true and volumeLevel
            // is nonzero, removing any queued copy first so one stays pending; a zero volumeLevel
            // ends the loop by clearing isAnimating.
            switch (msg.what) {
                case 31:
                    if (isAnimating) {
                        if (volumeLevel != 0.0f) {
                            refreshHandler.removeMessages(31);
                            refreshHandler.sendEmptyMessage(31);
                        } else {
                            isAnimating = false;
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Read by refreshHandler to decide whether to keep posting.
     */
    public float volumeLevel = 0;
    public boolean isAnimating = false;

    /**
     * Most controller overrides below have empty bodies or fixed return values.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void setIndex(int cut) {

    }

    @Override
    public boolean isZoomIng() {
        return false;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void setHideHandle(boolean isHide) {

    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public void setShowMute(boolean show) {

    }

    @Override
    public void setBtnKeyframe(EditMenuItem item) {

    }

    @Override
    public void setIndex(int cut, boolean isEnding) {

    }

    /**
     * Only stores the end; the new width takes effect at the next measure pass.
     */
    public void setEnd(int end) {
        this.endTime = end;
    }

    @Override
    public void addEnding(Scene scene) {

    }

    @Override
    public void removeEding() {

    }

    @Override
    public void refresh(boolean ending) {

    }

    @Override
    public void setSceneList(List<Scene> sceneList) {

    }

    @Override
    public void addSceneList(List<Scene> sceneList, int index) {

    }

    @Override
    public void addSceneList(List<Scene> sceneList) {

    }

    @Override
    public void addScene(int cut, Scene scene) {

    }

    @Override
    public void changeScene(int cut, Scene scene) {

    }

    @Override
    public void replace(int cut, Scene scene) {

    }

    @Override
    public void startLoadPicture() {

    }

    @Override
    public void startLoadPicture(List<Scene> sceneList) {

    }

    @Override
    public void startLoadPicture(int index) {

    }

    @Override
    public void startLoadPictureSeek() {

    }

    @Override
    public void changeSceneReload(int cut, Scene scene) {

    }

    @Override
    public void cancelLongPress() {
        Logger.log("actionLongPress cancel");
    }

    @Override
    public void freshCoverBitmap() {

    }

    @Override
    public void delete(int cut) {

    }

    @Override
    public void split(Scene s1, Scene s2) {

    }

    @Override
    public void setRecordBeginTime(long beginTime) {

    }

    @Override
    public void freshKeyframe(int timelineKeyframeTime) {

    }

    @Override
    public void onChange(Scene scene, int index) {

    }

    @Override
    public void onChange(List<Scene> scenes) {

    }

    @Override
    public void updateKeyFrame(MediaObject mSource, MediaObject tempObject) {

    }

    @Override
    public void zoomChange(float dis) {

    }

    @Override
    public void sortEnd() {

    }

    @Override
    public void zoomChange() {

    }

    @Override
    public void refreshChangeSpeed(boolean isMute) {

    }

    @Override
    public void zoomStart() {

    }

    @Override
    public int undoReduction(ArrayList<Scene> cutList) {
        return 0;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void refreshMatchCutData() {

    }

    @Override
    public void setBase(boolean base) {

    }

    /**
     * Returning false leaves touches to the parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is endTime/100 steps of 0.1 * thumbWidth / zoomFactor plus the screen width minus
        // 56 dp; thumbWidth 100, zoomFactor 1 and endTime 5000 give 50 * 10 = 500 px plus that
        // padding. Height is fixed at 76 dp, and the parent's measure specs are not consulted.
        int width = screenWidth;
        int height = DensityUtils.dpToPx(76.0f);
        try {
            if (contentRect != null) {
                float eachWidth = 0.1f * Config.thumbWidth / Config.zoomFactor;
                float right = (endTime / 100.0f) * eachWidth + screenWidth - DensityUtils.dpToPx(56.0f);
                contentRect.set(0, 0, right, height);
                width = (int) contentRect.right;
            }
        } catch (Exception e) {
            // If the calculation throws before width is reassigned, the width falls back to
            // screenWidth.
            e.printStackTrace();
        }
        Logger.logTag("onMeasure", "ThumbHorizontalScrollView:width2:" + width);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setListener(OnThumbNailListener thumbNailListener) {
        this.thumbNailListener = thumbNailListener;
    }

    // 开始处理声音
    public void setDataList(ArrayList<Float> list, SoundInfo soundInfo) {
        // Resets the maximum, then scans for the largest level; an empty list leaves it 0.
        // soundInfo must be non-null because getEnd is read from it.
        volumeMax = 0;
        this.volumeData = list;
        if (!list.isEmpty()) {
            for (float xiang : list
            ) {
                if (volumeMax < xiang) {
                    volumeMax = xiang;
                }
            }
        }
        this.soundInfo = soundInfo;
        endTime = soundInfo.getEnd();
        // Re-runs onMeasure so the width tracks the new endTime.
        requestLayout();
    }

    @Override
    public void recycler() {
        // Clears pending refresh messages and releases the handler when the view is recycled.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    /**
     * Logs the touch-down and returns false; the gesture listener's onDown returns true
     * regardless.
     */
    public boolean onDown(MotionEvent event) {
        Logger.log("ThumbNailLineGroup onDown");

        event.getX();
        event.getY();

        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Taps are always consumed, down is forwarded to the outer onDown, and a fling tells the
     * scroll container to intercept before default handling.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (thumbNailListener != null) {
                if (thumbNailListener.isShowMenu() && thumbNailListener.getMode() != 11) {
                    return true;
                }
            }
            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            MusicVolumeLineGroup.this.onDown(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Needs thumbNailListener to be set, since the scroll container is reached through it.
            thumbNailListener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Returns the same list this view draws from.
     */
    public ArrayList<Float> getDataList() {
        return volumeData;
    }

    /**
     * Redraws so the highlighted band follows playback progress.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Maps an index to time as index * 50 and accepts it when strictly between startTime, moved
     * 500 earlier if above 500, and progress. For example, with startTime 1200 and progress 3000,
     * index 20 (time 1000) passes since 700 < 1000 < 3000, while index 70 (time 3500) fails.
     */
    public final boolean isSampleVisible(int index) {
        int time = index * 50;
        float startxx = startTime;
        if (startxx >= 0 && progress > 0 && progress > startxx) {
            // 微调开始时间
            if (startxx > 500) {
                startxx = startxx - 500;
            }
            if (startxx < time && time < progress) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws so the highlighted band starts from the new time.
     */
    public void setStart(int start) {
        this.startTime = start;
        invalidate();
    }

    /**
     * Replaces the maximum that setDataList computed from the list.
     */
    public void setVolumeMax(float volumeMax) {
        this.volumeMax = volumeMax;
    }

}
