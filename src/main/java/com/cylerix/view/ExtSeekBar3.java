/*
 * Draws a seek bar as a wedge-shaped track that widens toward the right, a filled rectangle for
 * the progress, a thumb drawable, and an optional number label either above the thumb or centered
 * on it. initAttrs builds the colors and paints once, and onDraw recomputes all geometry from the
 * view size and progress on every frame. onTouchEvent marks dragging on move and starts fadeOut on
 * release; fadeOut drives promptAlpha down from 255 and invalidates on each animation frame, so
 * the label fades out. The reverse flag, minValue and proportion change only which side is filled
 * and the number shown, never the underlying SeekBar progress.
 */
package com.cylerix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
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

import java.util.Locale;

import app.editor.log.DisplayUtil;

public class ExtSeekBar3 extends AppCompatSeekBar {

    public Paint progressPaint;
    public Paint arrowPaint;
    public Paint textPaint;

  public int progressColor;
  public int textColor;
  public int bgColor;

  public int disabledProgressColor;
  public int disabledBgColor;
  /**
   * Supplies replacement label text; it is consulted only while proportion is 1.
   */
  public OnCustomListener listener;
  /**
   * Alpha used for the label. It is set to 255 on ACTION_DOWN and lowered by the fade animation,
   * and is applied only while it is above 0.
   */
  public int promptAlpha = 0;
  public int minValue = 0;
  public boolean dragging = false;
  public Drawable pointDrawable;
  public int pointWidth;
  public int pointHeight;
  /**
   * Horizontal inset of the track: half of it is left free at each end.
   */
  public int indicatorWidth;
  public RectF progressRect = new RectF();
  public RectF trackRect = new RectF();
  public Rect thumbRect = new Rect();
  public boolean showPrompt = true;
  public boolean showCenterPrompt = false;
  public boolean alwaysPrompt = false;
  public ValueAnimator animator;
  /**
   * Divisor applied to the displayed value. At 1 the raw value is shown, and the listener may
   * replace it.
   */
  public float proportion = 1;
  public boolean reverse = false;

  public ExtSeekBar3(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(attrs);
  }

  /**
   * Ignores the animated value and uses only the elapsed fraction: fraction 0 gives 255, and 0.5
   * gives 255 - 127.5, truncated to 127.
   */
  private void updateAlpha(ValueAnimator animation) {
    promptAlpha = (int) (0xFF - animation.getAnimatedFraction() * 0xFF);
    invalidate();
  }

  /**
   * Cancels any running fade first, so a restart begins again from full opacity. The animator is
   * created on the first call and reused afterwards.
   */
  public final void fadeOut() {
    cancelAnimation();
    if (animator == null) {
      animator = ValueAnimator.ofFloat(1f, 0f);
      animator.setDuration(800);
      animator.setInterpolator(new DecelerateInterpolator());
      animator.addUpdateListener(animation -> {
        updateAlpha(animation);
      });
    }
    animator.start();
  }

  /**
   * Called from the constructor. It must run before any drawing, because it creates all three
   * paints. The thumb size comes from the drawable's intrinsic width and height, falling back to
   * R.drawable.seek_thumb when the attribute is absent.
   */
  public final void initAttrs(AttributeSet attrs) {
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExtSeekBar3);
    pointDrawable = ta.getDrawable(R.styleable.ExtSeekBar3_seek3_bar_point);
    if (pointDrawable == null) {
      pointDrawable = getResources().getDrawable(R.drawable.seek_thumb);
    }
    pointWidth = pointDrawable.getIntrinsicWidth();
    pointHeight = pointDrawable.getIntrinsicHeight();
    indicatorWidth = CoreUtils.dpToPx(34);
    progressColor = getResources().getColor(R.color.c5);
    textColor = ta.getColor(R.styleable.ExtSeekBar3_seek3_bar_text_color, getResources().getColor(R.color.t1));
    bgColor = ta.getColor(R.styleable.ExtSeekBar3_seek3_bar_bg_color, getResources().getColor(R.color.white));
    // Reads the same attribute as bgColor, so when that attribute is set both colors are equal;
    // red applies only as the default.
    disabledBgColor = ta.getColor(R.styleable.ExtSeekBar3_seek3_bar_bg_color, getResources().getColor(R.color.red));
    ta.recycle();
    disabledProgressColor = getResources().getColor(R.color.gnt_green);

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(textColor);
    textPaint.setTextSize(CoreUtils.dpToPx(14));

    progressPaint = new Paint();
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.FILL);
    progressPaint.setColor(progressColor);

    arrowPaint = new Paint();
    arrowPaint.setAntiAlias(true);
    arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    arrowPaint.setColor(bgColor);
  }

  public final void cancelAnimation() {
    if (animator != null) {
      animator.cancel();
      // Also clears any view Animation attached to this widget, in addition to stopping the
      // ValueAnimator.
      this.clearAnimation();
    }
  }

  @Override
  public synchronized void onDraw(Canvas canvas) {
    // Colors are reapplied on every draw, so setBgColor, setProColor and setTextColor, which do
    // not invalidate, take effect on the next redraw. The enabled state also picks the disabled
    // colors here.
    arrowPaint.setColor(isEnabled() ? bgColor : disabledBgColor);
    progressPaint.setColor(isEnabled() ? progressColor : disabledProgressColor);
    textPaint.setColor(textColor);

    int arrowWidth = DisplayUtil.dpToPx(10f);
    // Places the wedge near the bottom edge. For example, a height of 100, a pointHeight of 40 and
    // an arrowWidth of 30 give top = 100 - 20 - 15 = 65.
    int top = getHeight() - pointHeight / 2 - arrowWidth / 2;
    int left = indicatorWidth / 2;
    int right = getWidth() - indicatorWidth / 2;
    trackRect.set(indicatorWidth / 2f, top, getWidth() - indicatorWidth / 2f, top + arrowWidth);
    Point p1 = new Point(left, top + arrowWidth / 2);
    // The triangle has its tip at the left end and a vertical edge at the right, spanning
    // arrowWidth centered on top.
    Point p2 = new Point(right, top - arrowWidth / 2);
    Point p3 = new Point(right, top + arrowWidth / 2);
    Path path = new Path();
    path.setFillType(Path.FillType.WINDING);
    path.moveTo(p2.x, p2.y);
    path.lineTo(p3.x, p3.y);
    path.lineTo(p1.x, p1.y);
    path.close();
    canvas.drawPath(path, arrowPaint);
    // 进度
    int progressX;
    // Reversed mode measures from the right end. With max 100, progress 30, width 200 and right
    // 217: p is 70 and x is 217 - 140 = 77, the same point as the normal mode's 17 + 60. Only the
    // filled side moves to the right.
    if (reverse) {
      int p = getMax() - getProgress();
      progressX = (int) (trackRect.right - (trackRect.width() * p) / getMax());
      // The progress rectangle spans top - arrowWidth/2 to top + arrowWidth/2, matching the
      // wedge's right edge.
      progressRect.set(progressX, trackRect.top - arrowWidth / 2, trackRect.right,
              trackRect.bottom - arrowWidth / 2);
    } else {
      progressX = (int) ((trackRect.width() * getProgress()) / getMax() + trackRect.left);
      progressRect.set(trackRect.left, trackRect.top - arrowWidth / 2, progressX,
              trackRect.bottom - arrowWidth / 2);
    }

    canvas.drawRect(progressRect, progressPaint);

    int progressY = (int) progressRect.centerY();
    // The thumb is a square of side pointWidth, centered on the progress end.
    thumbRect.set(progressX - pointWidth / 2, progressY - pointWidth / 2,
            progressX + pointWidth / 2, progressY + pointWidth / 2);
    // 小圆点
    if (isEnabled()) {
      pointDrawable.setBounds(thumbRect);
      pointDrawable.draw(canvas);
    }

    // The label appears only while dragging or when alwaysPrompt is set. Otherwise the smaller
    // centered label is used, if showCenterPrompt is enabled.
    if (showPrompt && (dragging || alwaysPrompt)) {
      int pivotY = thumbRect.top;
      textPaint.setTextSize(CoreUtils.dpToPx(13));
      String promptText = "";
      // Scaled value: for example, minValue 10, progress 40 and proportion 2 give (10 + 40) / 2 =
      // 25, truncated to an int.
      if (proportion != 1) {
        int value = 0;
        if (reverse) {
          value = (int) ((getMax() - getProgress() + minValue) / proportion);
          promptText = String.format(Locale.CHINA, "%s", value);
        } else {
          value = (int) ((minValue + getProgress()) / proportion);
          promptText = String.format(Locale.CHINA, "%s", value);
        }
      } else {
        if (reverse) {
          promptText = String.valueOf(minValue + (getMax() - getProgress()));
        } else {
          promptText = String.valueOf(minValue + getProgress());
        }

        // The listener receives the raw progress. A null or empty result keeps the numeric text.
        if (listener != null) {
          String tipText = listener.getTipText(getProgress());
          if (!TextUtils.isEmpty(tipText)) {
            promptText = tipText;
          }
        }
      }
      int offset = PaintUtils.measureTextWidth(textPaint, promptText) / 2;
      PaintUtils.getFontSize(textPaint);
      if (promptAlpha > 0) {
        textPaint.setAlpha(promptAlpha);
      }
      // The text is centered on the thumb by subtracting half its measured width. The baseline
      // sits one descent above the thumb's top, so descenders clear the thumb.
      canvas.drawText(promptText, progressX - offset, pivotY - textPaint.descent(), textPaint);

    } else if (showCenterPrompt) {
      textPaint.setTextSize(CoreUtils.dpToPx(8));
      String promptText;
      if (reverse) {
        promptText = Integer.toString(minValue + (getMax() - getProgress()));
      } else {
        promptText = Integer.toString(minValue + getProgress());
      }
      int offset = PaintUtils.measureTextWidth(textPaint, promptText) / 2;
      PaintUtils.getFontSize(textPaint);
      // Subtracting half of ascent plus descent from progressY centers the 8dp text vertically on
      // the track.
      canvas.drawText(promptText, progressX - offset,
              progressY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Always forwards to super afterwards, so the normal SeekBar progress handling is unchanged.
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      dragging = true;
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
            || event.getAction() == MotionEvent.ACTION_UP) {
      // On release or cancel, the label fades out and a click is reported.
      fadeOut();
      performClick();
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A new press stops any fade and restores a fully opaque label.
      cancelAnimation();
      promptAlpha = 0xFF;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  public void setAlwaysPrompt() {
    this.alwaysPrompt = true;
  }

  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
  }

  public void setHidePrompt() {
    this.showPrompt = false;
  }

  public void setMinValue(int minValue) {
    this.minValue = minValue;
  }

  public void setOnCustomListener(OnCustomListener listener) {
    this.listener = listener;
  }

  /**
   * Swaps the thumb only when a drawable is already set, and updates its size. The change shows on
   * the next redraw.
   */
  public void setPointDraw(int pointDrawableId) {
    if (pointDrawable != null) {
      pointDrawable = getResources().getDrawable(pointDrawableId);
      pointWidth = pointDrawable.getIntrinsicWidth();
      pointHeight = pointDrawable.getIntrinsicHeight();
    }
  }

  public void setProColor(int proColor) {
    this.progressColor = proColor;
  }

  public void setProportion(float proportion) {
    this.proportion = proportion;
  }

  /**
   * Sets reverse mode with no way back through these setters, and redraws immediately.
   */
  public void setReverse() {
    this.reverse = true;
    invalidate();
  }

  public void setShowCenterPrompt() {
    this.showCenterPrompt = true;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }


  public interface OnCustomListener {
    String getTipText(int progress);
  }
}
