/*
 * Seek bar that draws its own thin track, progress fill, thumb and an optional value label,
 * without calling super.onDraw. The thumb position is the same in both modes; reversed only moves
 * the fill to the thumb's right side and counts the shown value from the maximum down. The label
 * above the thumb appears on drag and fades out after release: onTouchEvent sets promptShown and
 * resets promptAlpha, and a ValueAnimator lowers promptAlpha and redraws each frame. When that
 * label is off, an optional small centred label can be drawn instead. The shown text is scaled by
 * proportion, by modValue, or replaced by a listener.
 */
package com.cylerix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.utils.PaintUtils;

import java.text.DecimalFormat;
import java.util.Locale;

import app.editor.log.DisplayUtil;

/**
 * ExtSeekBar2.
 */
public class ExtSeekBar2 extends AppCompatSeekBar {
    public Paint textPaint;
    public Paint progressPaint;
    public Paint trackPaint;
    public Drawable pointDrawable;
    public Drawable disabledPointDrawable;
    public int pointWidth;
    public int pointHeight;
    public int trackPadding;
    public int minValue = 0;
    /**
     * Set on a drag move and by setIsShow; it is not cleared on release, where the fading alpha
     * hides the text instead.
     */
    public boolean promptShown = false;
    public boolean promptEnabled;
    public boolean centerPromptEnabled;
    public boolean alwaysPrompt;

    public int progressColor;
    public int textColor;
    public int trackColor;
    public int disabledProgressColor;
    public int disabledTrackColor;

    // 倍率
    public float proportion;

    public RectF progressRect;
    public RectF trackRect;
    public Rect thumbRect;

    public ExtSeekBar2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        thumbRect = new Rect();
        promptEnabled = true;
        centerPromptEnabled = false;
        alwaysPrompt = false;
        proportion = 1.0f;
        progressRect = new RectF();
        trackRect = new RectF();
        initAttributes(attrs);
    }

    private void updateAlpha(final ValueAnimator anim) {
        // Uses the fraction instead of the animated value: halfway gives 255 - 127.5, stored as
        // 127, and the end gives 0, which stops the text being drawn.
        promptAlpha = (int) (255 - anim.getAnimatedFraction() * 255);
        invalidate();
    }

    /**
     * Starts at 0, so even with alwaysPrompt the top label stays hidden until a touch down or
     * setIsShow(true) raises it to 255.
     */
    public int promptAlpha = 0;

    /**
     * 开始提示绘制逐渐隐藏
     */
    public final void startFadeOut() {
        // Cancelling first makes a repeated call restart the fade from its beginning; the animator
        // is created once and reused.
        cancelFadeOut();
        // 透明度渐变
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeAnimator.setDuration(800);
            fadeAnimator.setInterpolator(new DecelerateInterpolator());
            fadeAnimator.addUpdateListener(animation -> updateAlpha(animation));
        }
        fadeAnimator.start();
    }

    public ValueAnimator fadeAnimator;

    public final void initAttributes(final AttributeSet attrs) {
        // "#.0" always prints one decimal digit and drops a leading zero, so 2.5 prints as "2.5"
        // and 0.5 as ".5".
        decimalFormat = new DecimalFormat("#.0");
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExtSeekBar2);
        pointDrawable = typedArray.getDrawable(R.styleable.ExtSeekBar2_seek_bar_point);
        getResources().getDrawable(R.drawable.config_sbar_text_bg);
        // disabledPointDrawable is loaded only in this fallback; otherwise it reuses pointDrawable.
        if (pointDrawable == null) {
            pointDrawable = getResources().getDrawable(R.drawable.seek_thumb);
            disabledPointDrawable = getResources().getDrawable(R.drawable.seek_thumb4);
        }
        if (disabledPointDrawable == null) {
            disabledPointDrawable = pointDrawable;
        }
        pointWidth = pointDrawable.getIntrinsicWidth();
        pointHeight = pointDrawable.getIntrinsicHeight();
        // Half of this is left empty at each end of the track.
        trackPadding = CoreUtils.dpToPxRounded(34.0F);
        progressColor = getResources().getColor(R.color.c5);
        textColor = typedArray.getColor(R.styleable.ExtSeekBar2_seek_bar_text_color, getResources().getColor(R.color.t1));
        trackColor = typedArray.getColor(R.styleable.ExtSeekBar2_seek_bar_bg_color, getResources().getColor(R.color.c4));
        disabledTrackColor = typedArray.getColor(R.styleable.ExtSeekBar2_seek_bar_bg_color, getResources().getColor(R.color.c2));
        typedArray.recycle();
        disabledProgressColor = getResources().getColor(R.color.c3);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPxRounded(14.0F));
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);
    }

    /**
     * Compared with != against proportion to choose the scaled text branch.
     */
    private static final float DEFAULT_PRO_VALUE = 1.0f;
    /**
     * When positive and proportion is 1, the shown value is divided by this and printed with one
     * decimal.
     */
    public float modValue = 0.0f;
    public DecimalFormat decimalFormat;

    /**
     * 取消渐变动画
     */
    public final void cancelFadeOut() {
        if (fadeAnimator != null) {
            // Stops the fade where it is, leaving promptAlpha at its last value until something
            // sets it again.
            fadeAnimator.cancel();
            clearAnimation();
        }
    }

    // 反向
    public boolean reversed = false;

    @Override
    public synchronized void onDraw(final Canvas canvas) {
        // Colors are reapplied every draw, so the setters take effect at the next redraw and the
        // enabled state is always reflected.
        trackPaint.setColor(isEnabled() ? trackColor : disabledTrackColor);
        progressPaint.setColor(isEnabled() ? progressColor : disabledProgressColor);
        textPaint.setColor(textColor);
        final int trackHeight = DisplayUtil.dpToPx(2.0F);
        // This is the track's top edge: with height 60, pointHeight 30 and trackHeight 6, it is 60
        // - 15 - 3 = 42, so the track's centre sits half a thumb above the bottom.
        final int trackCenter = getHeight() - pointHeight / 2 - trackHeight / 2;
        trackRect.set(trackPadding / 2f,
                trackCenter,
                getWidth() - trackPadding / 2f,
                trackCenter + trackHeight);
        canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint);
        int thumbX;
        if (reversed) {
            final int progress = getMax() - getProgress();
            // right - width * (max - p) / max equals left + width * p / max, so the thumb lands
            // where it would unreversed; with max 100 and progress 30 it is 30% from the left.
            thumbX = (int) (trackRect.right - trackRect.width() * progress / getMax());
            // In reverse the fill covers the thumb-to-right-end part instead.
            progressRect.set(thumbX, trackRect.top, trackRect.right, trackRect.bottom);
        } else {
            final int progress = getProgress();
            thumbX = (int) (trackRect.width() * progress / getMax() + trackRect.left);
            progressRect.set(trackRect.left, trackRect.top, thumbX, trackRect.bottom);
        }
        canvas.drawRoundRect(progressRect, pointHeight / 2, pointHeight / 2,
                progressPaint);
        final int y = (int) progressRect.centerY();
        // Uses pointWidth for both sides, so the thumb is a square centred on the track.
        thumbRect.set(thumbX - pointWidth / 2, y - pointWidth / 2,
                thumbX + pointWidth / 2, y + pointWidth / 2);
        if (isEnabled()) {
            pointDrawable.setBounds(thumbRect);
            pointDrawable.draw(canvas);
        } else {
            disabledPointDrawable.setBounds(thumbRect);
            disabledPointDrawable.draw(canvas);
        }
        // The top label needs promptEnabled plus either a drag or alwaysPrompt; if it is not
        // drawn, the centre label may be.
        if (promptEnabled && (promptShown || alwaysPrompt)) {
            final int bottom = thumbRect.top;
            String s;
            textPaint.setTextSize(CoreUtils.dpToPxRounded(13.0F));
            // With reverse, progress 30 of 100, minValue 0 and proportion 2, the value is 70 / 2 =
            // 35.
            if (proportion != DEFAULT_PRO_VALUE) {
                if (reversed) {
                    s = String.format(Locale.CHINA, "%s", (int) ((minValue + getMax() - getProgress()) / (proportion + 0f)));
                } else {
                    s = String.format(Locale.CHINA, "%s", (int) ((minValue + getProgress()) / (proportion + 0f)));
                }
            } else {
                if (modValue > 0) {
                    if (reversed) {
                        s = decimalFormat.format((minValue + getMax() - getProgress()) / modValue);
                    } else {
                        s = decimalFormat.format((minValue + getProgress()) / modValue);
                    }
                } else {
                    if (reversed) {
                        s = String.valueOf(minValue + getMax() - getProgress());
                    } else {
                        s = String.valueOf(minValue + getProgress());
                    }
                }

                // Consulted only when proportion is 1, and given the raw getProgress even when
                // reversed; an empty or null result keeps the computed text.
                if (customListener != null) {
                    String listenerText = customListener.getTipText(getProgress());
                    if (!TextUtils.isEmpty(listenerText))
                        s = listenerText;
                }
            }
            final int textStartX = thumbX - PaintUtils.measureTextWidth(textPaint, s) / 2;
            final int[] fontSize = PaintUtils.getFontSize(textPaint);
            if (promptAlpha > 0) {
                textPaint.setAlpha(promptAlpha);
                // The baseline sits above the thumb's top by the second value from
                // PaintUtils.getFontSize plus 4 dp.
                canvas.drawText(s, textStartX, bottom - fontSize[1] - CoreUtils.dpToPxRounded(4.0F), textPaint);
            }
        } else if (centerPromptEnabled) {
            final String s;
            // The text size is set in each branch because both share textPaint and leave their
            // size in it.
            textPaint.setTextSize(CoreUtils.dpToPxRounded(8.0F));
            if (modValue > 0) {
                if (reversed) {
                    s = decimalFormat.format((minValue + getMax() - getProgress()) / modValue);
                } else {
                    s = decimalFormat.format((minValue + getProgress()) / modValue);
                }
            } else {
                if (reversed) {
                    s = Integer.toString(minValue + getMax() - getProgress());
                } else {
                    s = Integer.toString(minValue + getProgress());
                }
            }
            final int textStartX = thumbX - PaintUtils.measureTextWidth(textPaint, s) / 2;
            final int[] fontSize = PaintUtils.getFontSize(textPaint);
            // Places the text vertically around the track centre y using both values from
            // PaintUtils.getFontSize.
            final int textStartY = y + fontSize[0] / 2 - fontSize[1];
            canvas.drawText(s, textStartX, textStartY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only the drag move shows the label, so a tap without moving raises alpha but leaves
        // promptShown as it was.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            promptShown = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // up和cancel状态下要触发渐变
            startFadeOut();
            // Called on up and cancel so click handling still runs when onTouchEvent is
            // overridden.
            performClick();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 取消透明动画
            cancelFadeOut();
            // 设置透明度为最高
            promptAlpha = 255;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setAlwaysPrompt() {
        alwaysPrompt = true;
    }

    public void setBgColor(final int colorId) {
        trackColor = colorId;
    }

    public void setHidePrompt() {
        promptEnabled = false;
    }

    /**
     * Hiding starts the fade and a click; showing only restores full alpha and does not call
     * invalidate.
     */
    public void setIsShow(final boolean isShow) {
        if (!isShow) {
            startFadeOut();
            performClick();
        } else {
            promptAlpha = 255;
        }
        promptShown = isShow;
    }

    public void setMinValue(final int minValue) {
        this.minValue = minValue;
    }

    public void setModValue(final float modValue) {
        this.modValue = modValue;
    }

    public OnCustomListener customListener;

    public void setOnCustomListener(OnCustomListener l) {
        customListener = l;
    }


    public interface OnCustomListener {
        String getTipText(int progress);
    }

    public void setPointDraw(final int drawResId) {
        // pointDrawable is never null after initAttributes, so this replaces it; the disabled
        // thumb keeps its current drawable.
        if (pointDrawable != null) {
            pointDrawable = getResources().getDrawable(drawResId);
            pointWidth = pointDrawable.getIntrinsicWidth();
            pointHeight = pointDrawable.getIntrinsicHeight();
        }
    }

    public void setProColor(final int colorId) {
        progressColor = colorId;
    }

    public void setProportion(final float proportion) {
        this.proportion = proportion;
    }

    /**
     * 反向绘制进度条
     */
    public void setReverse() {
        // There is no setter that clears reversed again.
        reversed = true;
        invalidate();
    }

    /**
     * Has a visible effect only when the top label is not being drawn.
     */
    public void setShowCenterPrompt() {
        centerPromptEnabled = true;
    }

    public void setTextColor(final int colorId) {
        textColor = colorId;
    }
}
