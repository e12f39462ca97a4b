/*
 * Collects display and behaviour settings for a SignSeekBar in public fields. The fluent setters
 * store one value each and return this, so calls can be chained. apply or build then hands the
 * whole object to seekBar.applyConfig. Fields that are never set keep Java defaults such as 0,
 * false or null.
 */
package app.seekbar.config;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

import com.cylerix.framework.widget.seekbar.SignSeekBar;

import java.text.NumberFormat;

/**
 * SignSeekBar 配置类
 */
public class SeekBarConfig {

    public int trackHeight;
    public int trackColor;
    public int thumbRadius;

    public float progressStart;
    public float progressEnd;
    public float minProgress;
    public float maxProgress;
    public float thumbScale;

    public boolean showTextOnTop;
    public String unitText;

    public int textColor;
    public int textSize;

    // ========== 刻度 ==========
    public int sectionCount;
    public String[] sectionLabels;
    public int sectionTextColor;
    public int tickColor;
    public int labelSize;
    public int tickSize;
    public boolean ticksVisible;

    // ========== 气泡 ==========
    public boolean autoHide;
    public boolean hideBubble;
    public int bubbleColor;
    public int bubbleTextColor;
    public int bubbleWidth;
    public int bubbleHeight;
    public int bubbleMargin;
    public boolean fixedSize;

    //---------- 阴影 -----
    public int shadowColor;
    public int shadowRadius;

    public int shadowOffset;
    public int shadowOffsetY;

    public int thumbColor;

    public int pressedColor;

    public SignSeekBar seekBar;
    public int lineWidth;

    /**
     * apply and build call into this bar, so it must not be null.
     */
    public SeekBarConfig(SignSeekBar seekBar){
        this.seekBar = seekBar;
    }

    /**
     * Passes this config object itself, not a copy, to the bar.
     */
    public void apply(){
        this.seekBar.applyConfig(this);
    }


    // ========== 行为 ==========
    public boolean smoothScroll;
    public long animDuration;
    public boolean vibrate;
    public boolean enabledLabel;
    public boolean animated;

    public boolean touchEnabled;
    public int stepSize;
    // 滚动步进时的最小步长
    public int minStep;
    public boolean loop;
    public boolean rtl ; // 控件方向
    public boolean reverse ;// 数值增长方向

    /**
     * Has no setter, so it is assigned directly.
     */
    public NumberFormat numberFormat;





    public SeekBarConfig setThumbScale(float thumbScale) {
        this.thumbScale = thumbScale;
        return this;
    }

    /**
     * Sets start and end to the same value; for example 30 gives progressStart 30 and progressEnd
     * 30.
     */
    public SeekBarConfig setProgressRange(float range) {
        this.progressStart = range;
        this.progressEnd = range;
        return this;
    }

    public SeekBarConfig setProgressEnd(float current) {
        this.progressEnd = current;
        return this;
    }

    /**
     * IntRange is only checked by lint, so values below 1 are still stored as given.
     */
    public SeekBarConfig setMinStep(@IntRange(from = 1) int minStep) {
        this.minStep = minStep;
        return this;
    }

    public SeekBarConfig setTrackColor(@ColorInt int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public SeekBarConfig setLineWidth(int width) {
        this.lineWidth = width;
        return this;
    }

    public SeekBarConfig setPressedColor(int color) {
        // Stores the result of SeekBarUtils.convert rather than the raw color, unlike
        // setTrackColor.
        this.pressedColor = SeekBarUtils.convert(color);
        return this;
    }

    public SeekBarConfig setMin(float min) {
        this.minProgress = min;
        return this;
    }

    public SeekBarConfig setMax(float max) {
        this.maxProgress = max;
        return this;
    }

    /**
     * Moves only progressEnd; progressStart keeps its value.
     */
    public SeekBarConfig setProgress(float progress) {
        return setProgressEnd(progress);
    }

    public SeekBarConfig setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    /**
     * Alias for setTrackColor.
     */
    public SeekBarConfig setColor(@ColorInt int color) {
        return setTrackColor(color);
    }

    public SeekBarConfig setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** 2: the section texts below the track; else above it. */
    public SeekBarConfig setTextPosition(int position) {
        // For example, 2 gives false, while 0, 1 or 3 give true.
        this.showTextOnTop = position != 2;
        return this;
    }

    /**
     * Same as apply, but returns nothing, so it ends a setter chain.
     */
    public void build() {
        apply();
    }
}
