/*
 * Draws a seek bar as a row of rounded segments, one per scene, separated by fixed gaps; each
 * segment's width follows its scene's share of totalDuration. The segment holding the current
 * progress is painted in the select color, and its position is kept in index. onDraw updates index
 * while the view is visible, and setProgress does so while it is hidden. Optional word markers are
 * drawn as circles on the track, and a vertical progress line with a handle drawable below it
 * marks the thumb. While a touch is held, each change of index to another segment triggers a short
 * vibration.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.WordInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui.res.DrawableTints;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;

/**
 * 轨迹播放条
 */
public class BatchProgressView extends AppCompatSeekBar {
    public Paint wordPaint;
    public ArrayList<WordInfo> wordInfoList;
    public int wordSize;
    public Paint selectPaint;
    public Paint notSelectPaint;
    public Paint progressPaint;
    public RectF segmentRect = new RectF();
    public RectF progressRect = new RectF();
    public int segmentHeight;
    public int lineWidth;
    public int segmentGap;
    public int horizontalPadding;
    public Drawable handle;
    public int handleWidth;
    public int handleHeight;
    public int barHeight;
    public int barBottom;
    public Rect handleBounds = new Rect();
    public int progressColor;
    public int selectColor;
    public int notSelectColor;
    /**
     * Position in sceneList of the segment containing the current progress. It starts at 0 and
     * also offsets the thumb past the gaps before it.
     */
    public int index;
    /**
     * True only while a touch is held: set on ACTION_DOWN, cleared on ACTION_UP or ACTION_CANCEL.
     */
    public boolean vibration;

    /**
     * Denominator for both segment widths and word marker positions. It must share a unit with the
     * scene durations after secondsToMillis and with WordInfo start values.
     */
    public int totalDuration;
    public List<Scene> sceneList = new ArrayList<>();

    public BatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BatchProgressView);
        handle = a.getDrawable(R.styleable.BatchProgressView_batch_point);
        if (handle == null) {
            handle = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_handle_progress,
                    R.color.white);
        }
        handleWidth = handle.getIntrinsicWidth();
        handleHeight = handle.getIntrinsicHeight();
        horizontalPadding = DisplayUtil.dpToPx(14f);
        selectColor = a.getColor(R.styleable.BatchProgressView_batch_select_color,
                getResources().getColor(R.color.c5));
        notSelectColor = a.getColor(R.styleable.BatchProgressView_batch_not_select_color,
                getResources().getColor(R.color.white20));
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(selectColor);
        notSelectPaint = new Paint();
        notSelectPaint.setAntiAlias(true);
        notSelectPaint.setStyle(Paint.Style.FILL);
        notSelectPaint.setColor(notSelectColor);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressColor = ContextCompat.getColor(getContext(), R.color.white);
        progressPaint.setColor(progressColor);
        barHeight = DisplayUtil.dpToPx(12f);
        // Bottom of the progress line; onDraw moves it down when word markers are present.
        barBottom = barHeight;
        lineWidth = DisplayUtil.dpToPx(2f);
        segmentHeight = DisplayUtil.dpToPx(2f);
        segmentGap = DisplayUtil.dpToPx(2f);

        wordPaint = new Paint();
        wordPaint.setAntiAlias(true);
        wordPaint.setStyle(Paint.Style.FILL);
        wordPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        wordSize = DisplayUtil.dpToPx(6f);
        a.recycle();
    }

    public void setWordInfoList(ArrayList<WordInfo> wordInfoList) {
        this.wordInfoList = wordInfoList;
    }

    public final void vibrate() {
        try {
            if (!vibration)
                return;
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null)
                return;
            // VibrationEffect exists from API 26, and older releases use the plain millisecond
            // overload. Both vibrate for 30 ms, and -1 is the default amplitude.
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, -1));
            } else {
                vibrator.vibrate(30);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        notSelectPaint.setColor(notSelectColor);
        selectPaint.setColor(selectColor);
        progressPaint.setColor(progressColor);

        int rectBottom = 0; // 轨道View底部
        if (wordInfoList != null) {
            // With markers, the track top is (wordSize - segmentHeight) / 2, which centers it on
            // markers whose centers sit at wordSize / 2. With 6 dp markers and a 2 dp track, that
            // top is 2 dp.
            rectBottom = (wordSize - segmentHeight) / 2;
            barBottom = rectBottom + barHeight;
        }
        float startPx = 0; //当前位置
        float gap = segmentGap * 1.0f;
        int scenePosition = 0;
        int segmentHeight = this.segmentHeight;
        int lineY = segmentHeight;
        // Track length left for the scenes: the view width minus padding on both sides and one gap
        // between each pair of segments.
        float width = getWidth() - horizontalPadding * 2 - (sceneList.size() - 1) * gap;
        startPx += horizontalPadding;
        startPx += gap;
        // 选中的分段颜色
        for (Scene scene : sceneList) {
            // Example: width 1000 px, totalDuration 10000, and scenes yielding 4000 and 6000 give
            // segments of 400 and 600 px. With 40 px padding and 5 px gaps they span 45 to 445 and
            // 450 to 1050.
            float scenePx = EditorUtils.secondsToMillis(scene.firstMediaObject().getDuration()) * width / totalDuration; //分段宽度
            segmentRect.set(startPx, rectBottom, scenePx + startPx, lineY + rectBottom);
            canvas.drawRoundRect(segmentRect, segmentHeight * 1.f / 2, segmentHeight / 2, notSelectPaint);
            // 画选中分段
            float progressX = getProgress() * width / getMax();//当前播放时间的x轴位置
            // Moves the progress into segment coordinates by adding the padding and the gaps up to
            // and including this segment. At progress 50 of 100, the first test gives 545, outside
            // 45 to 445. The second gives 550, inside 450 to 1050, so index becomes 1.
            float rightX = progressX + horizontalPadding + (scenePosition + 1) * gap;
            // A segment owns the range from its start (exclusive) to its end (inclusive). The
            // exact-start case admits only the first segment, so progress 0 still selects segment
            // 0.
            if (rightX <= startPx + scenePx && (rightX > startPx || (rightX == startPx && startPx == gap + horizontalPadding))) {
                canvas.drawRoundRect(segmentRect, handleHeight * 1.f / 2, handleHeight * 1.f / 2, selectPaint);
                // Vibration is attempted only when the segment changes, and vibrate itself returns
                // early unless the vibration flag is set.
                if (index != scenePosition) {
                    vibrate();
                }
                index = scenePosition;
            }
            scenePosition++;
            startPx += scenePx;
            startPx += gap;
        }
        // 画标记点
        if (wordInfoList != null) {
            final int wordRadius = wordSize / 2;
            for (WordInfo word : wordInfoList) {
                // Markers use the same scale as the segments but ignore the gaps. Adding the
                // radius puts each circle's left edge at the start position.
                float centerX = word.getStart() * width / totalDuration + horizontalPadding;
                canvas.drawCircle(centerX + wordRadius, wordRadius, wordRadius, wordPaint);
            }
        }
        // 画进度条
        int thumbX = (int) (getProgress() * width / getMax() + horizontalPadding + gap * (index + 1));
        progressRect.set(thumbX - lineWidth / 2, rectBottom, thumbX + lineWidth / 2, barBottom);
        canvas.drawRect(progressRect, progressPaint);
        // The handle hangs below the progress line, centered on it horizontally.
        handleBounds.set(thumbX - handleWidth / 2, barBottom, thumbX + handleWidth / 2, barBottom + handleHeight);
        handle.setBounds(handleBounds);
        handle.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            vibration = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            vibration = false;
        }

        // The seek bar still handles the touch itself; the flag is read only in vibrate.
        return super.onTouchEvent(event);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (sceneList == null) return; // ProgressBar's constructor sets the progress before this view's fields exist
        float gap = segmentGap * 1.0f;
        int scenePosition = 0;
        float width = getWidth() - horizontalPadding * 2 - (sceneList.size() - 1) * gap;
        float startPx = 0;
        startPx += horizontalPadding;
        startPx += gap;
        // An invisible view is not drawn, so onDraw cannot update index. This loop repeats its
        // segment test without drawing or vibrating.
        if (getVisibility() != VISIBLE) {
            for (Scene scene : sceneList) {
                float scenePx = EditorUtils.secondsToMillis(scene.firstMediaObject().getDuration()) * width / totalDuration; //分段宽度
                float progressX = getProgress() * width / getMax();//当前播放时间的x轴位置
                float rightX = progressX + horizontalPadding + (scenePosition + 1) * gap;
                if (rightX <= startPx + scenePx && (rightX > startPx || (rightX == startPx && startPx == gap + horizontalPadding))) {
                    index = scenePosition;
                }
                scenePosition++;
                startPx += scenePx;
                startPx += gap;
            }
        }
    }

    public void setSceneList(List<Scene> sceneList, int totalDuration) {
        this.sceneList = sceneList;
        this.totalDuration = totalDuration;
        // Redraws so the new segments and selection appear; index is not reset here.
        invalidate();
    }

    /**
     * Lets callers switch feedback on or off outside touch handling. The next ACTION_DOWN,
     * ACTION_UP or ACTION_CANCEL overrides it.
     */
    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

}
