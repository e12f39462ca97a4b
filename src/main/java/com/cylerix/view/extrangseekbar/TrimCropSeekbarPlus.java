/*
 * Draws and drives a horizontal trim range selector: two handle drawables mark a selected min–max
 * span of a total duration, dark masks cover the track outside it, and a thin progress cursor
 * moves inside it. Values map to pixels through getSeekbarWith(), which is the view width less two
 * handle widths. The thumb and progress Rects keep those pixel positions between frames, and
 * onDraw only paints them, so they stay empty until setMin, setMax or setSeekBarRangeValues runs.
 * A gesture passes through dispatchTouchEvent and onTouchEvent, which pick a target on ACTION_DOWN
 * and move it on ACTION_MOVE through setMin, setMax or setProgress. On release they report values,
 * read back from the rects, to the listener.
 */
package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.editor.log.DisplayUtil;
import app.permission.TimeFormatter;

public class TrimCropSeekbarPlus extends RangSeekBarBase {
    /**
     * Default smallest gap between the selected min and max while dragging, in the same units as
     * duration.
     */
    public static final int DEFAULTMINDURATION = 100;
    /**
     * Total length that the selected values and the progress are fractions of. It is the divisor
     * in every value-to-pixel and pixel-to-value conversion, and setDuration also resets
     * selectedMaxValue to it.
     */
    public long duration;
    /**
     * Vertical span of the track: every thumb, mask and progress rect runs from trackTop plus
     * heightMargin down to trackBottom.
     */
    public int trackTop;
    public int trackBottom;
    /**
     * setMin keeps selectedMinValue within 0..selectedMaxValue, and setMax keeps selectedMaxValue
     * at or below duration.
     */
    public long selectedMinValue;
    public long selectedMaxValue;
    /**
     * Called in every touch phase and in getTimeText without a null check, so it must be set
     * before the first touch.
     */
    public OnRangeSeekBarChangeListener listener;
    /**
     * Touch targets: 1 and 2 are the handles, 0 is nothing, and the bare number 3 used throughout
     * means the progress cursor or the span between the handles.
     */
    public final int HANDLE_LEFT = 1;
    public final int HANDLE_RIGHT = 2;
    public final int HANDLE_NONE = 0;
    /**
     * X of the last ACTION_DOWN, truncated to a whole pixel.
     */
    public long touchX;
    public Paint gradientPaint = new Paint();
    public Paint progressPaint = new Paint();
    public Paint borderPaint = new Paint();
    public Paint maskPaint = new Paint();
    public Paint textPaint = new Paint();
    /**
     * Thumb rects are set by setMin and setMax, and progressRect by updateProgressRect. innerRect
     * is the border outline, inset vertically by borderLineWidth.
     */
    public Rect leftThumbRect = new Rect(), rightThumbRect = new Rect(), progressRect = new Rect(),
            leftMaskRect = new Rect(), rightMaskRect = new Rect(), innerRect = new Rect();
    public Rect durationRect = new Rect();
    public int progressWidth = 10;
    /**
     * Highlight chosen through setHandle: 1 or 2 tints both handles and the border with c6, and
     * any other value restores white.
     */
    public int mCurHandle = 0;
    public int padding = 0;
    public int handleWidth = 10;
    /**
     * True while the progress cursor is dragged between the handles; onDraw then skips the handle
     * drawables, and release clears it.
     */
    public boolean isHandHidden = false;
    /**
     * Gap enforced on ACTION_MOVE: the left handle stops at selectedMaxValue minus this, and the
     * right handle at selectedMinValue plus this.
     */
    public int minThumbDuration = DEFAULTMINDURATION;
    /**
     * True during a drag; together with touchHandle 1 or 2 it makes onDraw show the time label
     * above that handle.
     */
    public boolean focusing = false;
    /**
     * Target chosen on ACTION_DOWN, kept for the rest of the gesture and reset to 0 on release.
     */
    public int touchHandle = 0;
    /**
     * When false, dispatchTouchEvent passes on only gestures that start on a handle, and setHandle
     * changes nothing.
     */
    public boolean handTouchEnabled = true;
    public int itemDuration = 0;
    public int borderLineWidth;
    public int borderWidth;
    public int previewHeight;
    public int seekbarHeight;
    public int interceptMarginTop;
    public int heightMargin;
    /**
     * Rebuilt rather than retinted in place each time setHandle changes the highlight.
     */
    public Drawable leftHandleDrawable;
    public Drawable rightHandleDrawable;
    public Drawable durationBackground;
    /**
     * Size of the time label background, scaled from interceptMarginTop in the constructor.
     */
    public int durationWidth;
    public int durationHeight;
    public int transparentColor;
    public Resources resources;

    public TrimCropSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        borderLineWidth = resources.getDimensionPixelSize(R.dimen.borderline_width3);
        borderWidth = resources.getDimensionPixelSize(R.dimen.borderline_width2);
        // Hit and draw width of a handle is the dimension plus 2.5 dp; every value-to-pixel
        // mapping subtracts two of these from the view width.
        handleWidth = resources.getDimensionPixelSize(R.dimen.handWidth) + DisplayUtil.dpToPx(2.5f);
        progressWidth = resources.getDimensionPixelSize(R.dimen.progressbarWidth);
        previewHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        // Both heights come from the same dimension, so updateBounds always computes trackTop as
        // 0.
        seekbarHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        interceptMarginTop = resources.getDimensionPixelSize(R.dimen.preview_intercept_margintop);
        heightMargin = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height_margin);
        padding = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_padding);

        Drawable leftHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1);
        // wrap plus mutate() gives this view its own drawable state, so the tint does not spread
        // to other users of the same resource.
        leftHandle = DrawableCompat.wrap(leftHandle);
        leftHandle.mutate();
        DrawableCompat.setTint(leftHandle, Color.parseColor(getResources().getString(R.color.white)));
        leftHandleDrawable = leftHandle;
        Drawable rightHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2);
        rightHandle = DrawableCompat.wrap(rightHandle);
        rightHandle.mutate();
        DrawableCompat.setTint(rightHandle, Color.parseColor(getResources().getString(R.color.white)));
        rightHandleDrawable = rightHandle;
        durationBackground = resources.getDrawable(R.drawable.edit_duration_bg);
        gradientPaint.setAntiAlias(true);
        progressPaint.setColor(resources.getColor(R.color.progress_color));
        progressPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(resources.getColor(R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        textPaint.setColor(resources.getColor(R.color.white));
        textPaint.setAntiAlias(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(resources.getColor(R.color.transparent_black80));
        // The label box and text scale from an 84 by 52 reference box whose height equals
        // interceptMarginTop. For example, 104 px gives a ratio of 2, a 168 by 104 px box and 36
        // px text.
        double rectratio = (double) interceptMarginTop / 52;
        durationWidth = (int) ((double) 84 * rectratio);
        durationHeight = (int) ((double) 52 * rectratio);
        textPaint.setTextSize((int) ((double) 18 * rectratio));

        int pointHeight = resources.getDimensionPixelSize(R.dimen.point_width);
        transparentColor = resources.getColor(R.color.transparent);
    }

    /**
     * Example: a 1000 px view with 20 px handles leaves 960 px. The left thumb starts at
     * value/duration times this, while the right thumb and the cursor start one handleWidth
     * further right. So at equal values the left thumb's right edge meets the right thumb's left
     * edge.
     */
    private double getSeekbarWith() {
        return 0D + getWidth() - handleWidth * 2;
    }

    /**
     * Classifies x with horizontal hit tests only, using the widened handle areas from
     * isTouchingRect, and returns 1, 2, 3 or 0.
     */
    public final int getHandleAt(float x) {
        // Fraction of the view width, used only to break the tie when both widened handle areas
        // contain x.
        float a = x / getWidth();
        boolean isHandleLeft = this.isTouchingRect(x, leftThumbRect);
        boolean isHandleRight = this.isTouchingRect(x, rightThumbRect);
        boolean isProgress = this.isTouchingRect(x, progressRect);
        //返回点击的位置
        if (isHandleLeft && isHandleRight) {
            // Overlapping handles: in the right half the left handle is taken, otherwise the right one
            if (a > 0.5F) {
                return HANDLE_LEFT;
            } else {
                return HANDLE_RIGHT;
            }
        } else if (isHandleLeft) {
            return HANDLE_LEFT;
        } else if (isHandleRight) {
            return HANDLE_RIGHT;
        } else if (isProgress || (leftThumbRect.right < x && x < rightThumbRect.left)) {
            // 3: the progress cursor or the span between the handles
            return 3;
        } else {
            return HANDLE_NONE;
        }
    }

    /**
     * The listener may supply the label text; a null answer falls back to TimeFormatter.formatTime
     * with both flags true.
     */
    public final String getTimeText(int time) {
        String a = listener.getCurrentTime(time);
        if (null != a) {
            return a;
        }
        return TimeFormatter.formatTime(time, true, true);
    }

    /**
     * Needs a laid-out view, since trackBottom is the current getHeight(); onLayout, onDraw and
     * setMin call it.
     */
    public final void updateBounds() {
        trackTop = seekbarHeight - previewHeight + 0;
        trackBottom = getHeight() + 0;
    }

    /**
     * Shows the handles again, makes the cursor the touch target, and clears the highlight to
     * white through setHandle(3).
     */
    public void cancelSelectHand() {
        isHandHidden = false;
        touchHandle = 3;
        setHandle(3);
        invalidate();
    }

    /**
     * Horizontal test only: the rect is widened by one handle width on each side, with both ends
     * excluded. For example, a rect from 100 to 120 with 20 px handles matches 80 < x < 140.
     */
    public final boolean isTouchingRect(float x, Rect rect) {
        return x > (float) (rect.left - handleWidth) && x < (float) (rect.right + handleWidth);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handTouchEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Only touches on the handles are passed on
            int action = ev.getAction();
            // Action 0 is ACTION_DOWN; the target picked here stays in touchHandle for the later
            // events of the same gesture.
            if (action == 0) {
                touchX = (int) ev.getX();
                touchHandle = getHandleAt(touchX);
            }
            // A gesture that starts on the cursor, between the handles or on nothing is declined
            // here, so onTouchEvent never sees it.
            if (3 != touchHandle && HANDLE_NONE != touchHandle) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        }


    }

    /**
     * Centres the time text over the active handle, shifted inward by padding like its background
     * in onDraw. The baseline sits half the label height below durationRect.top.
     */
    public final void drawDurationLabel(Canvas canvas, long time) {
        if (touchHandle == HANDLE_LEFT) {
            String leftTime = getTimeText((int) time);
            int left = (int) textPaint.measureText(leftTime);
            canvas.drawText(leftTime, leftThumbRect.left + leftThumbRect.width() / 2 - left / 2 + padding, durationRect.top + durationHeight / 2, textPaint);
        }
        if (touchHandle == HANDLE_RIGHT) {
            String rightTime = getTimeText((int) time);
            int right = (int) textPaint.measureText(rightTime);
            canvas.drawText(rightTime, rightThumbRect.left + rightThumbRect.width() / 2 - right / 2 - padding, durationRect.top + durationHeight / 2, textPaint);
        }
    }

    public final void updateProgressRect(long progress, long duration) {
        if (duration > 0) {
            // Example: progress 2500 of 10000 with 20 px handles and a 960 px track gives 20 + 240
            // = 260, so the cursor spans 260 to 260 + progressWidth. With duration 0 or less the
            // rect stays where it was, but the view still redraws.
            int left = (int) (handleWidth + (0D + progress) / duration * getSeekbarWith());
            progressRect.set(left, trackTop + heightMargin + borderWidth, progressWidth + left, trackBottom);
        }
        this.invalidate();
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean getIsFocusing() {
        return focusing;
    }

    public long getSelectedMaxValue() {
        return this.selectedMaxValue;
    }

    public long getSelectedMinValue() {
        return this.selectedMinValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed every frame so that a height change is picked up before any rect is built.
        updateBounds();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // This local rect reaches 10 px under each handle and hides the field of the same name,
        // which the border stroke uses below.
        Rect innerRect = new Rect(leftThumbRect.right - 10, trackTop + heightMargin, +rightThumbRect.left + 10, trackBottom);
        LinearGradient linearGradient = new LinearGradient(0, 0 + heightMargin, innerRect.width(),
                innerRect.height(), transparentColor, transparentColor, Shader.TileMode.MIRROR);
        gradientPaint.setShader(linearGradient);
        // Uses the same mappings as setMin and setMax. The left mask ends at the left thumb's
        // right edge and the right mask starts at the right thumb's left edge, so the masks cover
        // only the track outside the selection.
        int maskRightStart = ((int) (getSeekbarWith() * selectedMinValue / duration));
        int maskLeftEnd = (int) (this.handleWidth + getSeekbarWith() / duration * selectedMaxValue);
        int left = CoreUtils.dpToPxRounded(0);
        leftMaskRect.set(left, trackTop + heightMargin, maskRightStart + handleWidth, trackBottom);
        rightMaskRect.set(maskLeftEnd, trackTop + heightMargin, getWidth() - left, trackBottom);
        canvas.drawRect(leftMaskRect, maskPaint);
        canvas.drawRect(rightMaskRect, maskPaint);
        canvas.drawRect(innerRect, gradientPaint);
        // Strokes the field innerRect, set by setMin and setMax, not the local rect above.
        canvas.drawRect(this.innerRect, this.borderPaint);
        if (!isHandHidden) {
            leftHandleDrawable.setBounds(leftThumbRect);
            leftHandleDrawable.draw(canvas);
            rightHandleDrawable.setBounds(rightThumbRect);
            rightHandleDrawable.draw(canvas);
        }
        // Keep the progress cursor right of the left handle
        if (this.progressRect.left < this.leftThumbRect.left + this.handleWidth) {
            this.progressRect.set(this.leftThumbRect.left + this.handleWidth, trackTop + heightMargin + borderWidth, leftThumbRect.left + this.handleWidth + this.progressWidth, trackBottom);
        }
        //渲染播放进度手柄
        canvas.drawRect(this.progressRect, this.progressPaint);
        //播放选择进度时间段
        if (focusing && touchHandle == HANDLE_LEFT) {
            // Centres the box on the left thumb and shifts it right by padding; the right-hand box
            // below shifts left instead.
            int leftDurationLeft = leftThumbRect.left + leftThumbRect.width() / 2 - durationWidth / 2 + padding;
            durationRect.set(leftDurationLeft, 0, leftDurationLeft + durationWidth, durationHeight);
            durationBackground.setBounds(durationRect);
            durationBackground.draw(canvas);
            drawDurationLabel(canvas, this.selectedMinValue);
        }
        if (focusing && touchHandle == HANDLE_RIGHT) {
            int rightDurationLeft = rightThumbRect.left + rightThumbRect.width() / 2 - durationWidth / 2 - padding;
            durationRect.set(rightDurationLeft, 0, rightDurationLeft + durationWidth, durationHeight);
            durationBackground.setBounds(durationRect);
            durationBackground.draw(canvas);
            drawDurationLabel(canvas, this.selectedMaxValue);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchHandle = getHandleAt(touchX);
                // A miss outside the handles snaps to the handle on that side. Any other miss
                // returns false on ACTION_DOWN, so the rest of that gesture does not reach this
                // view.
                if (touchHandle == HANDLE_NONE) {
                    if (leftThumbRect.right < touchX && touchX < rightThumbRect.left) {
                        touchHandle = HANDLE_NONE;
                    } else if (touchX < leftThumbRect.left) {
                        touchHandle = HANDLE_LEFT;
                    } else if (touchX > rightThumbRect.right) {
                        touchHandle = HANDLE_RIGHT;
                    } else {
                        focusing = false;
                        return false;
                    }
                }
                // Tapping the highlighted handle clears the highlight, and tapping the other
                // handle highlights it; hidden handles ignore taps.
                if (HANDLE_LEFT == touchHandle && !isHandHidden) {
                    if (mCurHandle == HANDLE_LEFT) {
                        setHandle(0);
                    } else {
                        setHandle(HANDLE_LEFT);
                    }
                } else if (HANDLE_RIGHT == touchHandle && !isHandHidden) {
                    if (mCurHandle == HANDLE_RIGHT) {
                        setHandle(0);
                    } else {
                        setHandle(HANDLE_RIGHT);
                    }
                } else if (3 == touchHandle) {
                    focusing = true;
                    setHandle(0);
                }
                // The target passed here may be 1, 2 or 3.
                listener.beginTouch(touchHandle);
                return true;
            case MotionEvent.ACTION_MOVE:
                focusing = true;
                if (touchHandle != HANDLE_NONE) {
                    // Inverse of the right thumb and cursor mapping. For example, x 500 with 20 px
                    // handles and a 960 px track gives 480/960 of a duration of 10000, which is
                    // 5000.
                    long preNewPercent = (long) ((event.getX() - this.handleWidth) / this.getSeekbarWith() * (this.duration));

                    if (HANDLE_LEFT == touchHandle && !isHandHidden) {
                        long newPercent = preNewPercent;
                        // Example: with max 6000 and a gap of 100, the left handle stops at 5900
                        // and onLimitOut(false) reports it. A value below zero is turned into 0 by
                        // setMin.
                        long rightEndValue = this.selectedMaxValue - this.minThumbDuration;
                        if (newPercent > rightEndValue) {
                            listener.onLimitOut(false);
                            newPercent = rightEndValue;
                        }
                        // setHandle rebuilds drawables only when the highlight changes, so
                        // repeating it on each move redraws nothing new after the first.
                        setHandle(HANDLE_LEFT);
                        // setMin also moves the cursor back to the new min.
                        setMin(newPercent);
                        listener.rangeSeekBarValuesChanging(newPercent, false);
                    } else if (HANDLE_RIGHT == touchHandle && !isHandHidden) {
                        long newPercent = preNewPercent;
                        // The right handle is floored at selectedMinValue plus the gap and reports
                        // onLimitOut(true); values above duration are clamped by setMax.
                        long leftEndValue = this.selectedMinValue + this.minThumbDuration;
                        if (newPercent < leftEndValue) {
                            listener.onLimitOut(true);
                            newPercent = leftEndValue;
                        }
                        setHandle(HANDLE_RIGHT);
                        setMax(newPercent);
                        listener.rangeSeekBarValuesChanging(newPercent, false);
                    } else if (3 == touchHandle) {
                        // The cursor follows only strictly inside the selection; a move outside
                        // leaves it in place. The handles stay hidden until release.
                        if (selectedMinValue < preNewPercent && preNewPercent < selectedMaxValue) {
                            isHandHidden = true;
                            setProgress(preNewPercent);
                            listener.rangeSeekBarValuesChanging(preNewPercent, false);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                focusing = false;
                isHandHidden = false;
                if (touchHandle != HANDLE_NONE) {
                    // Read back from the whole-pixel rects, so these can differ from the selected
                    // values by less than duration/getSeekbarWith(), which is about 10 for 10000
                    // over 960 px.
                    long leftValue = (long) (leftThumbRect.left / getSeekbarWith() * duration);
                    long rightValue = (long) ((rightThumbRect.left - handleWidth) / getSeekbarWith() * duration);
                    long currentValue = (long) ((progressRect.left - handleWidth) / getSeekbarWith() * duration);
                    listener.rangeSeekBarValuesChanged(leftValue, rightValue, currentValue);
                }
                invalidate();
                // Reset after reporting; this last case falls through to the final return true.
                touchHandle = HANDLE_NONE;
        }
        return true;
    }

    /**
     * Only stores the values; the rects move on the next setMax or setMin.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.selectedMaxValue = duration;
    }

    public void setHandOutTouch(boolean enabled) {
        this.handTouchEnabled = enabled;
    }

    public void setHandle(int handle) {
        // When touch is disabled nothing changes, mCurHandle included. 1 and 2 give the same c6
        // look, and any other value gives white.
        if (this.mCurHandle != handle && this.handTouchEnabled) {
            this.mCurHandle = handle;
            if (handle == 1) {
                this.borderPaint.setColor(this.resources.getColor(R.color.c6));
                Drawable leftHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1);
                leftHandle = DrawableCompat.wrap(leftHandle);
                leftHandle.mutate();
                DrawableCompat.setTint(leftHandle, Color.parseColor(getResources().getString(R.color.c6)));
                leftHandleDrawable = leftHandle;

                Drawable rightHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2);
                rightHandle = DrawableCompat.wrap(rightHandle);
                rightHandle.mutate();
                DrawableCompat.setTint(rightHandle, Color.parseColor(getResources().getString(R.color.c6)));
                rightHandleDrawable = rightHandle;
            } else if (handle == 2) {
                this.borderPaint.setColor(this.resources.getColor(R.color.c6));

                Drawable leftHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1);
                leftHandle = DrawableCompat.wrap(leftHandle);
                leftHandle.mutate();
                DrawableCompat.setTint(leftHandle, Color.parseColor(getResources().getString(R.color.c6)));
                leftHandleDrawable = leftHandle;
                Drawable rightHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2);
                rightHandle = DrawableCompat.wrap(rightHandle);
                rightHandle.mutate();
                DrawableCompat.setTint(rightHandle, Color.parseColor(getResources().getString(R.color.c6)));
                rightHandleDrawable = rightHandle;
            } else {
                this.borderPaint.setColor(this.resources.getColor(R.color.white));

                Drawable leftHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_lift_1);
                leftHandle = DrawableCompat.wrap(leftHandle);
                leftHandle.mutate();
                DrawableCompat.setTint(leftHandle, Color.parseColor(getResources().getString(R.color.white)));
                leftHandleDrawable = leftHandle;
                Drawable rightHandle = AppCompatResources.getDrawable(getContext(), R.drawable.svg_edit_video_right_2);
                rightHandle = DrawableCompat.wrap(rightHandle);
                rightHandle.mutate();
                DrawableCompat.setTint(rightHandle, Color.parseColor(getResources().getString(R.color.white)));
                rightHandleDrawable = rightHandle;
            }

        }
    }

    public void setIsHideHand(boolean hidden) {
        // Acts only on a real change: it stores the flag, makes the cursor the touch target and
        // clears the highlight.
        if (this.isHandHidden != hidden) {
            this.isHandHidden = hidden;
            this.touchHandle = 3;
            this.setHandle(3);
            this.invalidate();
        }

    }

    public void setItemDuration(int itemDuration) {
        // Keeps a window of this length starting at the current min, sliding it back to end at
        // duration when it would run past. For example, duration 10000, min 8000 and length 3000
        // give 11000, so the range becomes 7000 to 10000. A length above duration gives a negative
        // start, which setMin turns into 0.
        this.itemDuration = Math.max(0, itemDuration);
        long minValue = this.getSelectedMinValue();
        int length = this.itemDuration;
        long endValue = (long) ((int) ((long) length + minValue));
        long totalDuration = this.duration;
        if (endValue <= totalDuration) {
            this.setSeekBarRangeValues(minValue, endValue);
        } else {
            this.setSeekBarRangeValues(totalDuration - (long) length, totalDuration);
        }

    }

    public void setMax(long rightPoint) {

        // Caps at duration only. For example, 5000 of 10000 with 20 px handles and a 960 px track
        // puts the right thumb at 500 to 520.
        this.selectedMaxValue = rightPoint > this.duration ? this.duration : rightPoint;
        int rightNewPercent = (int) (this.handleWidth + this.getSeekbarWith() * this.selectedMaxValue / (double) this.duration);
        this.rightThumbRect.set(rightNewPercent, trackTop + heightMargin, this.handleWidth + rightNewPercent, trackBottom);
        //重置内边框
        this.innerRect.set(this.leftThumbRect.left + handleWidth, trackTop + heightMargin + borderLineWidth, this.rightThumbRect.right - handleWidth, this.trackBottom - borderLineWidth);
        // Both setters end by moving the cursor to the selected min.
        setProgress(selectedMinValue);
    }

    public void setMin(long leftPoint) {
        // Measures the track first when it has not been measured yet.
        if (trackBottom == 0) {
            updateBounds();
        }
        // Values above selectedMaxValue or below 0 become 0 rather than being capped, so the max
        // has to be in place first.
        this.selectedMinValue = leftPoint <= this.selectedMaxValue && leftPoint >= 0L ? leftPoint : 0L;
        // No handleWidth offset here: 5000 of 10000 over 960 px puts the left thumb at 480 to 500.
        int leftNewPercent = (int) (this.getSeekbarWith() * (double) this.selectedMinValue / (double) this.duration);
        this.leftThumbRect.set(leftNewPercent, trackTop + heightMargin, this.handleWidth + leftNewPercent, trackBottom);
        //重置内边框
        this.innerRect.set(this.leftThumbRect.left + handleWidth, trackTop + heightMargin + borderLineWidth, this.rightThumbRect.right - handleWidth, this.trackBottom - borderLineWidth);
        setProgress(selectedMinValue);
    }

    public void setMinthumbDuration(int minThumbDuration) {
        this.minThumbDuration = minThumbDuration;
    }

    public void setOnRangSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(long progress) {
        // No check against the selection here; only onDraw keeps the cursor right of the left
        // handle.
        updateProgressRect(progress, duration);
    }

    public void setSeekBarRangeValues(long minValue, long maxValue) {
        // Max goes first, because setMin drops any min above selectedMaxValue to 0 and builds
        // innerRect from the already placed right thumb.
        this.setMax(maxValue);
        this.setMin(minValue);
    }

}
