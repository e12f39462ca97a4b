/*
 * Draws a track from min to max with sectionCount+1 dots, optional labels under them, and a thumb
 * at the current progress. Range, sections, colours and labels come from XML attributes, and later
 * from a SeekBarConfig via applyConfig. left() and right() inset the track so the end labels fit,
 * and onDraw and onTouchEvent both use them to map between x and value. A touch reports
 * onProgressChanged on down and move, then onActionUp and onProgressFinally on up or cancel.
 */
package com.cylerix.framework.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.R;

import app.seekbar.config.SeekBarConfig;

/**
 * A sectioned seek bar: a track from min to max cut into sectionCount steps, a thumb, and the labels
 * of the section sides (from the layout's sides_labels array, in its textColor, white if none) under
 * the track. Progress is read as the section index (getProgress) or the exact position
 * (getProgressFloat).
 */
public class SignSeekBar extends View {

    /**
     * onActionUp fires only at the end of a touch; onProgressFinally fires then and after
     * setProgress.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onActionUp(SignSeekBar seekBar, int progress, float progressFloat);

        void onProgressFinally(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBarConfig config;
    private String[] sidesLabels;
    private float min = 0;
    private float max = 100;
    private float progress;
    /**
     * applyConfig keeps this at least 1, so getProgress and onDraw never divide by zero.
     */
    private int sectionCount = 1;
    private int trackColor = Color.GRAY;
    private int textColor = Color.WHITE;
    private int textSize;
    private OnProgressChangedListener listener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default 12sp in pixels, e.g. scaledDensity 2 gives 24px; this size also sets the stroke,
        // dot and thumb sizes and the height.
        textSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
            // 0 means the attribute is absent, so the labels stay null and getSidesLabels returns
            // an empty array.
            int labels = a.getResourceId(R.styleable.SignSeekBar_sides_labels, 0);
            if (labels != 0) {
                sidesLabels = getResources().getStringArray(labels);
            }
            textColor = a.getColor(R.styleable.SignSeekBar_android_textColor, textColor);
            a.recycle();
        }
        config = new SeekBarConfig(this);
    }

    public SeekBarConfig getConfigBuilder() {
        return config;
    }

    /** Takes range, progress, sections, colours and labels from the config. */
    public void applyConfig(SeekBarConfig c) {
        // A range is accepted only when max exceeds min, keeping max - min positive; otherwise the
        // old range stays.
        if (c.maxProgress > c.minProgress) {
            min = c.minProgress;
            max = c.maxProgress;
        }
        sectionCount = Math.max(1, c.sectionCount);
        if (c.sectionLabels != null) {
            sidesLabels = c.sectionLabels;
        }
        // A colour of 0 is taken as unset, so fully transparent cannot be chosen here.
        if (c.trackColor != 0) {
            trackColor = c.trackColor;
        }
        if (c.textColor != 0) {
            textColor = c.textColor;
        }
        if (c.textSize > 0) {
            textSize = (int) (c.textSize * getResources().getDisplayMetrics().scaledDensity);
        }
        // Clamped after the range is set, so the new bounds apply.
        progress = clamp(c.progressEnd);
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public String[] getSidesLabels() {
        return sidesLabels != null ? sidesLabels : new String[0];
    }

    public int getProgress() {
        // Rounds to the nearest section, e.g. range 0..100, 4 sections, progress 60 gives 60*4/100
        // = 2.4, so 2.
        return Math.round((progress - min) * sectionCount / (max - min));
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float value) {
        progress = clamp(value);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), progress, false);
            // Both fire with fromUserTouch false; onActionUp is not called.
            listener.onProgressFinally(this, getProgress(), progress, false);
        }
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float left() {
        return getPaddingLeft() + Math.max(textSize, halfLabel(0));
    }

    private float right() {
        // Uses the last label, not the one at sectionCount, when the two counts differ.
        return getWidth() - getPaddingRight() - Math.max(textSize, halfLabel(getSidesLabels().length - 1));
    }

    /** Half the drawn width of that side label, so the labels at the ends show whole. */
    private float halfLabel(int index) {
        paint.setTextSize(textSize);
        // An index outside the labels, such as -1 with no labels, gives 0.
        return index >= 0 && index < getSidesLabels().length ? paint.measureText(getSidesLabels()[index]) / 2 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four text sizes plus padding, e.g. 24px text gives 96px; resolveSize honours the
        // parent's limits.
        int height = getPaddingTop() + getPaddingBottom() + textSize * 4;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + textSize * 1.5f;
        float l = left(), r = right();
        paint.setColor(trackColor);
        // setColor resets alpha, so alpha must be set after it: 90 for the whole track, then 255
        // for the part up to the thumb.
        paint.setAlpha(90);
        paint.setStrokeWidth(textSize / 4f);
        canvas.drawLine(l, y, r, y, paint);
        // E.g. l 20, r 220, progress 60 in 0..100 gives 20 + 200 * 0.6 = 140.
        float x = l + (r - l) * (progress - min) / (max - min);
        paint.setAlpha(255);
        canvas.drawLine(l, y, x, y, paint);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] labels = getSidesLabels();
        // Inclusive bound, so there are sectionCount+1 dots; labels beyond that count are not
        // drawn.
        for (int i = 0; i <= sectionCount; i++) {
            float sx = l + (r - l) * i / sectionCount;
            paint.setColor(trackColor);
            canvas.drawCircle(sx, y, textSize / 4f, paint);
            if (i < labels.length) {
                paint.setColor(textColor);
                canvas.drawText(labels[i], sx, y + textSize * 2, paint);
            }
        }
        paint.setColor(trackColor);
        // Drawn last so the thumb covers the dots; its radius is twice a dot's.
        canvas.drawCircle(x, y, textSize / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled stops the bar from receiving the gesture.
        if (!isEnabled()) {
            return false;
        }
        float l = left(), r = right();
        // Math.max guards against a zero or negative width when the insets exceed the view; a
        // touch past either end clamps to min or max.
        float value = clamp(min + (max - min) * (event.getX() - l) / Math.max(1, r - l));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a parent such as a pager from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                progress = value;
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), progress, true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up, taking the last event's position as the final value.
                progress = value;
                if (listener != null) {
                    listener.onActionUp(this, getProgress(), progress);
                    listener.onProgressFinally(this, getProgress(), progress, true);
                }
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, fall back to View's handling.
        return super.onTouchEvent(event);
    }
}
