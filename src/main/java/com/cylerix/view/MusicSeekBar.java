/*
 * Draws an audio waveform under a time range picked with two draggable thumbs, each carrying a
 * formatted time label, and highlights the samples already played inside that range. All values
 * are times on one scale from 0 to duration, and valueToX and xToValue map them to and from pixels
 * inside the side padding. Callers set the scale with setDuration, then set the handles with
 * setHandleValue, and feed samples through setDataList. onLayout fixes the track line and the
 * sample budget, onDraw paints the range box, border, wave and thumbs from minValue, maxValue and
 * progress, and onTouchEvent with moveThumb changes those values and reports them to the listener.
 */
package com.cylerix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;

import app.permission.ImageSaver;
import app.base.util.DensityUtils;
import app.editor.log.UiLogger;
import app.permission.TimeFormatter;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class MusicSeekBar extends View {

    public String logTag = "MusicSeekBar";
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //
    public int duration = 1000 * 10;
    //
    public int maxValue = duration;
    //
    public int minValue;
    //
    public Bitmap minThumbSource;
    /**
     * Unlabelled thumb images from initView; createThumbBitmap composes each with its time label
     * into minThumbBitmap or maxThumbBitmap, so these sources are never overwritten.
     */
    public Bitmap maxThumbSource;
    //
    public int progress;//进度

    /**
     * Set by pickThumb on ACTION_DOWN; null means the gesture missed both thumbs, and move and up
     * events then go to the superclass.
     */
    public Thumb pressedThumb = null;
    public boolean dragging;
    //
    public Bitmap minThumbBitmap;
    //
    public Bitmap maxThumbBitmap;
    public float thumbWidth;
    /**
     * Equals the thumb width; serves both as the horizontal hit radius in isTouchingThumb and as
     * the shift that places thumb images left of their value's x.
     */
    public float thumbOffset;
    public int thumbBitmapWidth;

    //滑块的最小间隔
    public int minGap = 1000;
    /**
     * May be null; every callback site checks before calling.
     */
    public OnRangeSeekBarChangeListener listener;

    public float touchDownX;
    /**
     * Sentinel pointer id meaning no pointer is being tracked.
     */
    private static final int INVALID_POINTER_ID = 255;
    // This is the active pointer in the dragging Thumb.
    public int activePointerId = INVALID_POINTER_ID;
    public int colorNormal = 0;
    public int colorBetween = 0;
    public int colorProgress = 0;
    public int colorMain = 0;
    public Paint whiteTextPaint = new Paint();

    /**
     * Cleared while a thumb is touched and set again on up, cancel, secondary pointer up and any
     * unhandled action.
     */
    public boolean autoScroll = true;


    /**
     * Bars actually drawn: setDataList refills it with a downsampled copy of the raw samples, and
     * each value is a bar height in pixels centered on the track line.
     */
    public ArrayList<Float> dataList = new ArrayList<>();

    public Paint normalWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectedWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF borderRect = new RectF();
    public RectF selectedRect = new RectF();
    /**
     * Horizontal step between bars; setDataList spreads the kept samples across the width inside
     * the padding.
     */
    public float barInterval = DEFAULT_BAR_WIDTH;

    public static final Float DEFAULT_BAR_WIDTH = 6f;
    /**
     * 1.5 times the thumb width (set in initView); keeps values 0 and duration clear of the view
     * edges in both coordinate conversions.
     */
    public float padding;//内边距
    /**
     * Bar budget computed in onLayout; it stays 1 until the first layout.
     */
    public int maxSamples = 1;//最大点

    /**
     * Records which thumb moveThumb moved last; ACTION_UP uses it for the play offset and for
     * onPlay's third argument.
     */
    public boolean movingMin = true;

    /**
     * Copied from touchRect at the start of every onDraw; its vertical center is the line the
     * range box, wave and thumbs are centered on.
     */
    public final RectF trackRect = new RectF();


    public String minLabel;

    public String maxLabel;


    public Paint borderPaint;
    public Paint rangePaint;
    public int waveColor;
    public int selectedWaveColor;
    /**
     * Border stroke is twice this, and borderRect is widened by twice this on each side so the
     * stroke sits outside selectedRect.
     */
    public static int LINE = 3;


    /**
     * setDuration runs first, then initView's setRange resets the handles, so a new bar spans 0 to
     * 10000 on a 10000 scale with progress 0 and minGap 1000.
     */
    public MusicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDuration(duration);
        initView(0, 10000, context);
    }

    /**
     * Renders a drawable at its intrinsic size; opaque drawables get the smaller RGB_565 format
     * and all others ARGB_8888. Bitmap.createBitmap throws when either intrinsic dimension is zero
     * or negative.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int heigth = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, heigth, config);

        Canvas canvas = new Canvas(
                bitmap);         // 建立对应 bitmap 的画布

        drawable.setBounds(0, 0, width, heigth);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;

    }

    /**
     * Stops ancestors from stealing the gesture while a thumb is dragged.
     */
    public final void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 重新生成左侧滑块图片
     */
    public final void refreshMinThumb() {
        // Reads minLabel, so the label must be updated first; onDraw does that just before calling
        // it.
        this.minThumbBitmap = createThumbBitmap(minLabel, true, minThumbSource);
        System.gc();
    }

    /**
     * Composes a thumb with its label on a taller canvas: height is the source height plus 36 dp,
     * the image sits 17 dp down and the centered label's baseline is at 81 dp. For a 40 px source
     * the min canvas is 120 px wide with the image at x 40 and the label centered at 60, while the
     * max canvas is 160 px wide with the image at 20 and the label at 40. Returns null when source
     * is null.
     */
    public final Bitmap createThumbBitmap(String label, boolean isMin, Bitmap source) {
        Bitmap result = null;
        if (source != null) {
            Bitmap bitmap = source;
            float left = thumbBitmapWidth;
            float right = bitmap.getWidth() + bitmap.getWidth() / 2;
            if (!isMin) {
                left = bitmap.getWidth() / 2;
                result = Bitmap.createBitmap(bitmap.getWidth() * 4, bitmap.getHeight() + DensityUtils.dpToPx(36), Bitmap.Config.ARGB_8888);
                right = bitmap.getWidth();
            } else {
                result = Bitmap.createBitmap(bitmap.getWidth() * 3, bitmap.getHeight() + DensityUtils.dpToPx(36), Bitmap.Config.ARGB_8888);
            }
            if (result != null) {
                Canvas canvas = new Canvas(result);
                canvas.drawText(label, right, DensityUtils.dpToPx(81.0f), textPaint);
                canvas.drawBitmap(bitmap, left, DensityUtils.dpToPx(17), bitmapPaint);
                canvas.save();
                canvas.restore();
            }
        }
        return result;
    }

    /**
     * 重新生成右侧滑块图片
     */
    public final void refreshMaxThumb() {
        this.maxThumbBitmap = createThumbBitmap(maxLabel, false, maxThumbSource);
        System.gc();
    }

    private static final int LINE_SPACING = 1;

    @SuppressLint("ResourceAsColor")
    public final void drawDataWave(Canvas canvas) {
        if (!dataList.isEmpty()) {
            // touchRect has zero height, so this center is simply the track line set in onLayout.
            float centerY = (trackRect.bottom + trackRect.top) / 2;
            int halfPadding = 0;
            float pos = halfPadding + padding;
            int max = getWidth();
            ArrayList<Float> dataList = this.dataList;

            // startPath traces bar tops and endPath bar bottoms; both begin and end on the center
            // line, so the two filled outlines form one envelope mirrored about that line.
            Path startPath = new Path();
            Path endPath = new Path();

            startPath.moveTo(pos, centerY);
            endPath.moveTo(pos, centerY);

            Path selectedStartPath = new Path();
            Path selectedEndPath = new Path();

            // The highlighted outline starts from the min handle's x rather than from the left
            // padding.
            float curX = valueToX(minValue) + padding;
            if (curX > 120.0f) {
                curX -= 120.0f;

            }
            selectedStartPath.moveTo(curX, centerY);
            selectedEndPath.moveTo(curX, centerY);
            for (int i = 0; i < dataList.size(); i++) {
                // pos advances before each sample is read, so the first bar sits at padding plus
                // barInterval.
                pos += barInterval;
                if (pos - LINE_SPACING <= halfPadding) {
                    continue;
                }
                // A bar that would reach the right edge ends the loop, and pos steps back so the
                // closing line returns to center at the last drawn bar.
                if (pos + LINE_SPACING >= halfPadding + max) {
                    pos -= barInterval;
                    break;
                }
                if (i >= dataList.size())//如果超出数组。
                    break;
                Float aFloat = dataList.get(i);
                if (aFloat == null) {
                    continue;
                }
                // Heights below 2 px are raised to 2 so quiet samples stay visible.
                if (aFloat < 2) {
                    aFloat = 2f;
                }
                float top = centerY - aFloat / 2;
                float bottom = centerY + aFloat / 2;
                startPath.lineTo(pos, top);
                endPath.lineTo(pos, bottom);

                // Only samples isInProgress accepts extend the highlight, and curX follows the
                // last one so the highlight closes there.
                if (isInProgress(i)) {
                    selectedStartPath.lineTo(pos, top);
                    selectedEndPath.lineTo(pos, bottom);
                    curX = pos;
                }
            }
            startPath.lineTo(pos, centerY);
            endPath.lineTo(pos, centerY);
            startPath.addPath(endPath);
            canvas.drawPath(startPath, normalWavePaint);

            selectedStartPath.lineTo(curX, centerY);
            selectedEndPath.lineTo(curX, centerY);
            selectedStartPath.addPath(selectedEndPath);
            canvas.drawPath(selectedStartPath, selectedWavePaint);
        }
    }

    public final void drawThumb(Bitmap thumbBitmap, float xOffset, Canvas canvas) {
        if (thumbBitmap != null) {
            RectF rectF = trackRect;
            // The image is centered vertically on the track line and its left edge sits
            // thumbOffset left of xOffset.
            canvas.drawBitmap(thumbBitmap, xOffset - thumbOffset, (rectF.bottom + rectF.top - thumbBitmap.getHeight()) / 2f, bitmapPaint);
            System.gc();
        }
    }

    /**
     * A thumb is hit when the touch is within thumbOffset of its x and near the track line.
     */
    public final Thumb pickThumb(float touchDownX, float touchDownY) {
        boolean minPressed = isTouchingThumb(touchDownY, touchDownX, minValue);
        boolean maxPressed = isTouchingThumb(touchDownY, touchDownX, maxValue);
        // If both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. Otherwise return the one pressed (if any).
        if (minPressed && maxPressed) {
            // When the thumbs overlap, a touch in the right half takes MIN, which can still move
            // left, and a touch in the left half takes MAX.
            return (touchDownX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null; // neither thumb
    }

    /**
     * This is called to get the currently selected value corresponding to the MAX thumb. The value will lie between the ‘start’ and ‘end’ values of the slider.
     *
     * @return int MAX selected value.
     */
    public int getSelectedMaxValue() {
        return maxValue;
    }

    /**
     * This is called to get the currently selected value corresponding to the MIN thumb. The value will lie between the ‘start’ and ‘end’ values of the slider.
     *
     * @return int MIN selected value.
     */
    public int getSelectedMinValue() {
        return minValue;
    }

    public Paint textPaint = new Paint();
    /**
     * Initial value from a dimension resource; onLayout replaces it with 40 dp.
     */
    public int trackTop = getResources().getDimensionPixelSize(R.dimen.state_width);


    /**
     * Loads colors, paints and thumb images and derives every thumb measurement from the min thumb
     * source, so it must run before any layout, draw or touch handling. The range is reset through
     * setRange.
     */
    public void initView(int min_value, int mac_value, Context context) {
        colorNormal = getResources().getColor(R.color.progress_n);
        colorBetween = getResources().getColor(R.color.progress_between);
        colorProgress = getResources().getColor(R.color.gnt_green);
        colorMain = getResources().getColor(R.color.main_color);
        textPaint.setColor(colorMain);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_rangseekbar));
        textPaint.setTextAlign(Paint.Align.CENTER);

        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setTextAlign(Paint.Align.CENTER);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_rangseekbar_bigger));
        setRange(min_value, mac_value);
        IS_MULTI_COLORED = false;
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_progress_bar));
        drawable.mutate();
        DrawableCompat.setTint(
                drawable,
                Color.parseColor(getResources().getString(R.color.t1)));
        this.minThumbSource = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_1));
        this.maxThumbSource = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_2));
        this.minThumbBitmap = this.minThumbSource;
        this.maxThumbBitmap = this.maxThumbSource;
        // thumbWidth, thumbOffset and thumbBitmapWidth all equal the min source's width, and
        // padding becomes 1.5 times it.
        this.thumbWidth = this.minThumbBitmap.getWidth();
        int thumbHeight = this.minThumbBitmap.getHeight();
        this.thumbOffset = this.thumbWidth;

        padding = this.thumbOffset / 2f * 3;

        setFocusable(true);
        setFocusableInTouchMode(true);
        // init thumb bitmap.
        thumbBitmapWidth = this.minThumbBitmap.getWidth();
        // Platform distance a finger may move before the gesture counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        waveColor = ContextCompat.getColor(getContext(), R.color.t3);
        selectedWaveColor = ContextCompat.getColor(getContext(), R.color.music_play_bg);
        normalWavePaint.setAntiAlias(true);
        normalWavePaint.setColor(waveColor);
        normalWavePaint.setStrokeCap(Paint.Cap.BUTT);
        normalWavePaint.setStyle(Paint.Style.FILL);

        selectedWavePaint.setAntiAlias(true);
        selectedWavePaint.setColor(selectedWaveColor);
        selectedWavePaint.setStrokeCap(Paint.Cap.BUTT);
        selectedWavePaint.setStyle(Paint.Style.FILL);

        //边框
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // Border stroke is LINE * 2, which is 6 px.
        borderPaint.setStrokeWidth(LINE * 2);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);


        rangePaint = new Paint();
        rangePaint.setAntiAlias(true);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.c12));
        rangePaint.setStyle(Paint.Style.FILL);
    }

    public final boolean isTouchingThumb(float touchY, float touchX, int value) {
        boolean result = false;
        float coordinate = valueToX(value);
        if (Math.abs(touchX - coordinate) <= thumbOffset) {
            // Vertical hit test: the touch must be less than 36 px from touchRect's center line.
            result = Math.abs(touchY - (touchRect.top + touchRect.height() / 2)) < 36;
        }
        return result;
    }

    /**
     * Maps a sample index to its fraction of the list and compares it with the fractions of
     * progress, minValue and maxValue on the duration scale. An empty list is never in progress.
     */
    public final boolean isInProgress(int position) {

        int size = dataList.size();
        if (size == 0) {
            return false;
        } else {
            float per = (position + 0f) / size;
            UiLogger.logDebug("isInProgress", "isInProgress:per：" + per + " mProgress:" + progress + " duration:" + duration + "  per1:" + (progress + 0f) / duration);

            // With 100 samples, duration 10000, min 2000, max 8000 and progress 5000, only indices
            // 21 to 49 pass; index 20 gives exactly 0.2 and fails the strict test.
            return per < (progress + 0f) / duration && per > (minValue + 0f) / duration && per < (maxValue + 0f) / duration;
        }

    }

    /**
     * Converts a value to a horizontal screen pixel coordinate.
     */
    public final int valueToX(int value) {
        // With width 1000, padding 60 and duration 10000, value 5000 gives 60 + 0.5 * 880 = 500.
        return (int) (padding + ((value + 0f) / duration) * (getWidth() - 2 * padding));
    }

    /**
     * ACTION_POINTER_UP: when one pointer leaves the screen, another should take over.
     */
    public final void handlePointerUp(MotionEvent ev) {

        // Extracts the index of the pointer leaving the screen from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // Hands tracking to pointer 0 or 1, whichever is not leaving, and restarts slop
            // measurement from its x.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchDownX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    public final void beginDrag() {
        this.dragging = true;
    }

    public final void endDrag() {
        this.dragging = false;
    }

    /**
     * Converts a pixel offset to a value between the MIN and MAX.
     */
    public final int xToValue(float x) {
        // Inverse of valueToX, clamped to 0 through duration: with width 1000, padding 60 and
        // duration 10000, x 500 gives 5000 and x 20 gives 0. Before layout, width 0 fails the
        // padding test and yields 0.
        float width = getWidth();
        if (width <= 2 * padding) {
            return 0;
        } else {
            double result = Math.min(1, Math.max(0, (x - padding + 0f) / (width - 2 * padding)));
            return (int) (duration * result);
        }
    }

    //开始画
    @Override
    public void onDraw(Canvas canvas) {
        // Draw order is range fill, border, wave and then thumbs, so the wave covers the range
        // fill.
        synchronized (this) {
            super.onDraw(canvas);

            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setAntiAlias(true);


            //底部进度
            trackRect.set(touchRect);
            bitmapPaint.setColor(colorNormal);

            // Range box height is the thumb image height minus the 36 dp label strip that
            // createThumbBitmap adds, centered on the track line with small fixed nudges.
            selectedRect.set(valueToX(minValue), (trackRect.bottom + trackRect.top - (minThumbBitmap.getHeight() - DensityUtils.dpToPx(36))) / 2f - 4.0f,
                    valueToX(maxValue), (trackRect.bottom + trackRect.top + (minThumbBitmap.getHeight() - DensityUtils.dpToPx(36))) / 2f - 2.0f
            );

            canvas.drawRect(selectedRect, rangePaint);

            borderRect.set(valueToX(minValue) - LINE * 2, (trackRect.bottom + trackRect.top - (minThumbBitmap.getHeight() - DensityUtils.dpToPx(36))) / 2f - 3.0f + LINE,
                    valueToX(maxValue) + LINE * 2, (trackRect.bottom + trackRect.top + (minThumbBitmap.getHeight() - DensityUtils.dpToPx(36))) / 2f - 3.0f - LINE
            );
            canvas.drawRect(borderRect, borderPaint);
            trackRect.left = valueToX(minValue);
            trackRect.right = valueToX(maxValue);
            bitmapPaint.setColor(colorBetween);
            trackRect.left = valueToX(minValue);
            trackRect.right = valueToX(progress);
            bitmapPaint.setColor(colorProgress);

            drawDataWave(canvas);

            // Labels are refreshed before the thumbs are rebuilt because refreshMinThumb and
            // refreshMaxThumb read them.
            minLabel = TimeFormatter.formatTime(getSelectedMinValue());
            maxLabel = TimeFormatter.formatTime(maxValue);


            // All branches put the min image's left edge at its value x minus twice thumbOffset
            // and the max image's left edge at its value x minus half thumbOffset.
            if (autoScroll) {//自动滚动
                refreshMinThumb();
                drawThumb(minThumbBitmap, valueToX(minValue) - thumbOffset, canvas);

                refreshMaxThumb();
                drawThumb(maxThumbBitmap, valueToX(maxValue) + thumbOffset / 2f, canvas);

            } else {//手动拖动
                if (movingMin) {
                    refreshMinThumb();
                    canvas.drawBitmap(minThumbBitmap, valueToX(minValue) - thumbOffset * 2, (trackRect.bottom + trackRect.top - minThumbBitmap.getHeight()) / 2f, bitmapPaint);

                    refreshMaxThumb();
                    drawThumb(maxThumbBitmap, valueToX(maxValue) + thumbOffset / 2f, canvas);

                } else {
                    refreshMinThumb();
                    drawThumb(minThumbBitmap, valueToX(minValue) - thumbOffset, canvas);

                    refreshMaxThumb();
                    canvas.drawBitmap(maxThumbBitmap, valueToX(maxValue) - thumbOffset + thumbOffset / 2f, (trackRect.bottom + trackRect.top - minThumbBitmap.getHeight()) / 2f, bitmapPaint);

                }
            }

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackTop = DensityUtils.dpToPx(40);


        touchRect.set(padding, trackTop, getWidth() - padding, trackTop);

        // With width 1080, padding 60 and 18 dp being 54 px, (1080 - 120 - 108) / 6 gives 142
        // bars.
        maxSamples = (int) ((getWidth() - 2 * padding - DensityUtils.dpToPx(18) * 2) / DEFAULT_BAR_WIDTH);
        // Rebuilds the bars from the raw samples so downsampling and spacing match the new width.
        if (changed && rawDataList != null) {
            setDataList(rawDataList);
        }

        UiLogger.logDebug(logTag, "onLayout:start:" + valueToX(minValue) + " end:" + valueToX(maxValue) + " width:" + (valueToX(maxValue) - valueToX(minValue)) + " height:" + getHeight() + " width:" + getWidth());
    }

    //测量
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        synchronized (this) {
            //EXACTLY意味着设计好了，通常是设置了明确的值或者MATCH_PARENT
            //AT_MOST表示大小不能大于某值，通常是WARP_CONTENT。使用此模式时，大小是不定的，按需热情。
            //MeasureSpec.UNSPECIFIED表示对于多大没有限制，通常在系统内部使用。
            int width = 200;
            // Width follows the parent's spec unless unconstrained, where it falls back to 200 px;
            // height is always 100 dp.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            setMeasuredDimension(width, DensityUtils.dpToPx(100));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcel) {
        // Expects the Bundle written by onSaveInstanceState; only the two handles are restored,
        // not duration or progress.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minValue = bundle.getInt("MIN");
        maxValue = bundle.getInt("MAX");
    }

    @Override
    public Parcelable onSaveInstanceState() {

        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putInt("MIN", minValue);
        bundle.putInt("MAX", maxValue);
        return bundle;
    }

    //屏幕点击
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Actions are compared unmasked, so pointer events are matched by their full action code
        // including the pointer index bits.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the last pointer reported with this down event.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                int pointerIndex = event.findPointerIndex(activePointerId);
                touchDownX = event.getX(pointerIndex);
                float touchDownY = event.getY(pointerIndex);

                pressedThumb = pickThumb(touchDownX, touchDownY);

                // A miss releases the parent and re-enables paging so the gesture can scroll
                // elsewhere.
                if (pressedThumb == null) {//没有点中滚动气泡
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    ExtViewPager.setNoScroll(false);
                    ExtViewPager.setNoScroll(false);
                    return super.onTouchEvent(event);
                } else {
                    // A hit locks paging and parent interception, then starts the drag at once and
                    // jumps the thumb to the finger.
                    ExtViewPager.setNoScroll(true);
                    ExtViewPager.setNoScroll(true);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    autoScroll = false;
                    setPressed(true);
                    invalidate();
                    beginDrag();
                    moveThumb(event);

                    disallowParentIntercept();
                    if (listener != null) {
                        listener.onActionDown(progress);
                    }
                    invalidate();

                }
                break;


            case MotionEvent.ACTION_MOVE:
                autoScroll = false;
                if (pressedThumb == null) {
                    invalidate();
                    return super.onTouchEvent(event);
                }

                // While a thumb is held, progress is pinned to the min handle on every move.
                progress = minValue;
                if (dragging) {
                    moveThumb(event);
                } else {
                    // 滑动距离超过touchSlop时开始拖动
                    final float x = event.getX(event.findPointerIndex(activePointerId));
                    // Only reached when dragging is false; the drag starts once the finger travels
                    // beyond touchSlop from touchDownX.
                    if (Math.abs(x - touchDownX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        beginDrag();
                        moveThumb(event);

                        disallowParentIntercept();
                    }
                }
                minLabel = TimeFormatter.formatTime(getSelectedMinValue());
                if (listener != null) {
                    // Reports the handles after every move with a thumb held, even when neither
                    // value changed.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                ExtViewPager.setNoScroll(false);
                ExtViewPager.setNoScroll(false);
                // Cancel restores scrolling and auto placement and ends any drag; focusability is
                // dropped 300 ms later.
                autoScroll = true;
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                invalidate();
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setFocusable(false);
                    }
                }, 300);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                autoScroll = false;
                // The newest pointer becomes the active one.
                final int index = event.getPointerCount() - 1;

                touchDownX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ExtViewPager.setNoScroll(false);
                ExtViewPager.setNoScroll(false);
                handlePointerUp(event);
                autoScroll = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                autoScroll = true;
                ExtViewPager.setNoScroll(false);
                ExtViewPager.setNoScroll(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                // Playback restarts from the min handle after a thumb is released.
                this.progress = minValue;//当移动滚动气泡时，进度条跟掌上气泡走
                int offset = 0;
                // When the max thumb was moved and the range exceeds 3000, playback is offset to
                // 3000 before its end; min 2000 and max 9000 give 6000, otherwise the offset is 0.
                if (!movingMin && maxValue - minValue > 3000) {
                    offset = maxValue - 3000;//max的游标提前3s播放
                }

                if (dragging) {
                    moveThumb(event);
                    endDrag();
                    setPressed(false);
                } else {
                    // A tap without movement still moves the thumb by running a one-step drag.
                    beginDrag();
                    moveThumb(event);
                    endDrag();
                }

                pressedThumb = null;
                if (listener != null) {
                    // The third argument is true when the max thumb was the one moved last.
                    listener.onPlay(progress, offset, !movingMin);
                }
                invalidate();
                break;
            default:
                autoScroll = true;
                break;
        }
        return true;
    }

    public final void moveThumb(MotionEvent event) {
        // If the active pointer is not in the event, findPointerIndex gives -1, getX throws, and
        // the handles stay unchanged.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        float shiftX = 0;
        try {
            shiftX = event.getX(pointerIndex);
        } catch (Exception e) {
            return;
        }
        if (Thumb.MIN.equals(pressedThumb)) {
            int newMinValue = xToValue(shiftX);
            // Keeps the min handle at least minGap below max: with max 5000 and gap 1000, a touch
            // mapping to 4700 becomes 4000.
            if (maxValue - newMinValue < minGap)
                newMinValue = maxValue - minGap;
            movingMin = true;
            minValue = newMinValue;
        } else if (Thumb.MAX.equals(pressedThumb)) {
            int newMaxValue = xToValue(shiftX);
            if (newMaxValue - minValue < minGap)
                newMaxValue = minValue + minGap;

            movingMin = false;
            maxValue = newMaxValue;
        }

    }

    /**
     * Sets both handles without checking them against duration or minGap and resets progress to 0.
     */
    public final void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.progress = 0;
        invalidate();
    }

    public void resetProgress() {
        progress = minValue;
        invalidate();
    }

    public void setAutoScroll() {
        this.autoScroll = true;
    }

    /**
     * 设置长度
     *
     * @param duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
        this.maxValue = duration;
        // For any duration this yields 1000: a duration of 500000 gives max(1000, 5000) = 5000,
        // then min(5000, 1000) = 1000.
        this.minGap = Math.min(Math.max(1000, duration / 100), 1000);
        invalidate();
    }

    public void setDuration(int duration, int limit_min) {
        this.duration = duration;
        this.maxValue = duration;
        // Likewise always yields limit_min, whatever the duration.
        this.minGap = Math.min(Math.max(limit_min, duration / 100), limit_min);
        invalidate();
    }

    public int touchSlop;

    //使用之前确保调用{@link setDuration}
    public void setHandleValue(int startTime, int endTime) {
        // setDuration overwrites maxValue, so calling it after this would discard endTime.
        this.minValue = startTime;
        this.maxValue = endTime;
        invalidate();
    }


    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Progress uses the same scale as the handles; isInProgress compares it against duration.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public enum Thumb {
        MIN, MAX
    }

    /**
     * Zero-height track line set in onLayout; hit testing and drawing measure vertical positions
     * from it.
     */
    public RectF touchRect = new RectF();
    public boolean IS_MULTI_COLORED;


    /**
     * onPlay receives progress, the playback offset and the moved-thumb flag, and onActionDown
     * receives progress when a thumb is first touched.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(MusicSeekBar bar, int minValue, int maxValue);//滚动游标值改变

        void onPlay(int start, int end, Boolean isMin);

        void onActionDown(int start);
    }

    /**
     * Full-resolution copy kept so onLayout can downsample again after a size change.
     */
    private ArrayList<Float> rawDataList;

    /**
     * Copies the input as the raw list, then fills the drawn list either with every sample or with
     * every speed-th sample.
     */
    public void setDataList(ArrayList<Float> dataList) {
        this.rawDataList = new ArrayList<>(dataList);
        this.dataList.clear();
        if (maxSamples < dataList.size()) {
            // This keeps every speed-th sample. For example, 1000 samples with maxSamples 300
            // gives speed ceil(3.33) = 4 and keeps indices 0, 4, 8 and so on, which is 250 bars.
            // Before the first layout maxSamples is 1, so only index 0 is kept until onLayout
            // runs this again.
            int speed = (int) Math.ceil((double) dataList.size() / maxSamples);
            UiLogger.logDebug(logTag, "onLayout:DataList:" + dataList.size() + " mSpeed:" + speed);
            for (int i = 0; i < dataList.size(); i++) {

                if (i % speed == 0)
                    this.dataList.add(dataList.get(i));
            }
        } else {
            this.dataList.addAll(dataList);
        }
        // Spreads the kept bars over the padded width: width 1080, padding 60 and 240 bars give
        // 960 / 240 = 4 px. An empty list makes this infinite, but drawDataWave draws nothing for
        // empty data.
        barInterval = (getWidth() - 2 * padding) / this.dataList.size();
        UiLogger.logDebug(logTag, "onLayout:interval:" + barInterval);
    }
}
