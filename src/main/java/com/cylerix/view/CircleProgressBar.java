/*
 * Draws a circular progress indicator from drawables, in two modes. In determinate mode, onDraw
 * paints the progress drawable darkened by dimFilter, then paints a full-brightness copy into an
 * offscreen bitmap. It erases the sector for the unfinished share from that copy and lays the
 * bitmap on top, so the bright sector grows clockwise from twelve o'clock. In indeterminate mode,
 * an Animatable drawable is started after a draw; any other drawable is driven by an endless
 * AlphaAnimation whose value becomes the drawable level on each redraw. Attach, detach and
 * visibility changes start and stop that animation, while setProgress and setMax only recompute
 * the erased angle.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.cylerix.R;

public class CircleProgressBar extends View {

    /**
     * Darkens the progress drawable for its dimmed pass: the LightingColorFilter multiplies each
     * RGB channel by 0x44/0xFF and adds 0x01, and it is set only around that one draw in onDraw.
     */
    public static final ColorFilter dimFilter;
    /**
     * Initial max for each new view; being a mutable static, a change affects only views created
     * afterwards.
     */
    public static int defaultMax = 100;
    /**
     * Rectangle covering the whole buffer that the cleared sector is drawn in; rebuilt each time
     * buffer is replaced so the sector spans the bitmap.
     */
    public RectF arcBounds;
    /**
     * Offscreen ARGB_8888 copy of the progress drawable at content size, created when entering
     * determinate mode and recycled before each replacement.
     */
    public Bitmap buffer;
    public Canvas bufferCanvas;
    /**
     * Drawable that is actually measured and drawn: progressDrawable when determinate,
     * indeterminateDrawable otherwise; setIndeterminate and both drawable setters keep it matched
     * to the mode.
     */
    public Drawable currentDrawable;
    public Drawable indeterminateDrawable;
    public boolean indeterminate;
    public AlphaAnimation animation;
    /**
     * Uptime at which onDraw last posted a delayed redraw, used to keep those posts at least 200
     * ms apart.
     */
    public long lastInvalidateTime;
    /**
     * True only while onDraw sets the drawable level, so the invalidation the drawable requests
     * for that change is ignored in invalidateDrawable.
     */
    public boolean updatingLevel;
    public int max;
    public int progress;
    public Paint paint;
    public Transformation transformation;
    public Drawable progressDrawable;
    /**
     * Starts at 360 so a view drawn before any setProgress call shows no finished sector.
     */
    public int sweepAngle = 360;
    /**
     * Set while XML attributes are applied, so postInvalidate calls from the setters are dropped
     * during that time.
     */
    public boolean initializing;
    /**
     * Asks onDraw to start an Animatable indeterminate drawable after it has been drawn.
     */
    public boolean startPending;
    public Interpolator interpolator;

    static {
        dimFilter = new LightingColorFilter(0xFF444444, 0x00010101);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = defaultMax;
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read only when attrs is non-null; otherwise no drawables are installed
        // and paint stays null.
        if (attrs != null) {
            initializing = true;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtCircleProgressBar);
            Drawable progressDrawable = a.getDrawable(R.styleable.ExtCircleProgressBar_extprogressDrawable);
            this.progressDrawable = progressDrawable;
            if (this.progressDrawable != null) {
                setProgressDrawable(this.progressDrawable);
            }
            Drawable indeterminateDrawable = a.getDrawable(R.styleable.ExtCircleProgressBar_extindetermiateDrawable);
            this.indeterminateDrawable = indeterminateDrawable;
            if (indeterminateDrawable != null) {
                // A plain bitmap is wrapped in an AnimatedRotateDrawable built from its default
                // rotate state before being installed.
                if (indeterminateDrawable instanceof BitmapDrawable) {
                    this.indeterminateDrawable = new AnimatedRotateDrawable((AnimatedRotateDrawable.defaultAnimatedRotateState(indeterminateDrawable)),
                            getResources());
                }
                setIndeterminateDrawable(this.indeterminateDrawable);
            }
            // CLEAR mode erases the buffer pixels under whatever is drawn with this paint,
            // regardless of its color.
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(0);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Runs even when the attribute is false: the view starts determinate with a null
            // buffer, so setIndeterminate takes its second condition and allocates the buffer for
            // the progress drawable.
            setIndeterminate(a.getBoolean(R.styleable.ExtCircleProgressBar_extindetermiate, false));
            initializing = false;
            a.recycle();
        }
    }

    public void startAnimation() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Animatable drawables are started from onDraw after the next draw rather than here.
        if (indeterminateDrawable instanceof Animatable) {
            startPending = true;
            invalidate();
        } else {
            // Any other drawable gets a fresh AlphaAnimation on each call; the old one is reset
            // and dropped, so a restart begins the cycle from zero.
            if (interpolator == null) {
                interpolator = new LinearInterpolator();
            }
            if (transformation != null) {
                transformation.clear();
            }
            if (animation != null) {
                animation.reset();
                animation = null;
            }
            transformation = new Transformation();
            // Alpha runs from 0 to 1 over 4000 ms and restarts forever; onDraw reads it as a level
            // from 0 to 10000.
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(4000);
            animation.setInterpolator(interpolator);
            // A start time of -1 (Animation.START_ON_FIRST_FRAME) makes the cycle begin at the
            // first getTransformation call in onDraw.
            animation.setStartTime(-1);
            postInvalidate();
        }
    }

    public final void stopAnimation() {
        // With animation null, onDraw stops changing the level and stops posting delayed redraws.
        animation = null;
        transformation = null;
        if (indeterminateDrawable instanceof Animatable) {
            ((Animatable) indeterminateDrawable).stop();
            startPending = false;
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }
        if (indeterminateDrawable != null && indeterminateDrawable.isStateful()) {
            indeterminateDrawable.setState(state);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Level changes made by onDraw itself are skipped here so that each setLevel does not
        // trigger another redraw.
        if (!updatingLevel) {
            if (verifyDrawable(dr)) {
                final Rect dirty = dr.getBounds();
                // Drawable bounds start at 0,0 in content space, so the dirty rect is shifted by
                // scroll and padding to match the translation onDraw applies.
                final int scrollX = getScrollX() + getPaddingLeft();
                final int scrollY = getScrollY() + getPaddingTop();
                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
            } else {
                super.invalidateDrawable(dr);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) {
            startAnimation();
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable indicator = currentDrawable;
        if (indicator != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (!indeterminate) {
                // Dimmed pass: the whole drawable is drawn darkened straight onto the canvas, then
                // the filter is cleared so the buffer copy keeps its normal colors.
                indicator.setColorFilter(dimFilter);
                indicator.draw(canvas);
                indicator.clearColorFilter();
                if (buffer != null) {
                    // Cleared on every frame because the previous frame's erased sector may differ
                    // from this one.
                    buffer.eraseColor(0);
                }
                if (indicator != null) {
                    indicator.draw(bufferCanvas);
                }
                // Clear the remaining (unfinished) sector so the dimmed copy shows through
                bufferCanvas.drawArc(arcBounds, 270 - sweepAngle, sweepAngle, true, paint);
                // Drawn at 0,0 inside the padding translation, on top of the dimmed pass.
                canvas.drawBitmap(buffer, 0, 0, null);
            } else {
                final long drawingTime = getDrawingTime();
                if (animation != null) {
                    animation.getTransformation(drawingTime, transformation);
                    final float scale = transformation.getAlpha();
                    try {
                        updatingLevel = true;
                        // Alpha 0.5 becomes level 5000; 10000 is the top of the drawable level
                        // range.
                        indicator.setLevel((int) (scale * 10000.0f));
                    } finally {
                        updatingLevel = false;
                    }
                    // Redraws are posted at most once per 200 ms, so the level advances in roughly
                    // 200 ms steps rather than on every frame.
                    if (SystemClock.uptimeMillis() - lastInvalidateTime >= 200L) {
                        lastInvalidateTime = SystemClock.uptimeMillis();
                        postInvalidateDelayed(200L);
                    }
                }
                indicator.draw(canvas);
            }
            canvas.restore();

            // The Animatable is started only after it has been drawn with its bounds set.
            if (startPending) {
                if (indicator instanceof Animatable) {
                    ((Animatable) indicator).start();
                    startPending = false;
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indeterminate) {
            stopAnimation();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = currentDrawable;
        if (d != null) {
            int dw = 0;
            int dh = 0;
            if (d != null) {
                // Desired size is the intrinsic size with a 50 px minimum per side, plus padding:
                // a 40x80 drawable with 10 px padding all round asks for 70x100 before resolveSize
                // applies the parent's limits.
                dw = Math.max(50, d.getIntrinsicWidth());
                dh = Math.max(50, d.getIntrinsicHeight());
            }

            dw += getPaddingLeft() + getPaddingRight();
            dh += getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int right = w - getPaddingRight();
        final int left = getPaddingLeft();
        final int bottom = h - getPaddingBottom();
        final int top = getPaddingTop();
        if (indeterminateDrawable != null) {
            // Drawables are bounded to the content area with their origin at 0,0, because onDraw
            // translates the canvas by the padding.
            indeterminateDrawable.setBounds(0, 0, right - left, bottom - top);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, right - left, bottom - top);
            // The buffer is resized only if one already exists and the content area is non-empty;
            // a zero-size layout keeps the old buffer.
            if (buffer != null && right - left > 0 && bottom - top > 0) {
                buffer.recycle();
                buffer = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
                arcBounds = new RectF(0, 0, buffer.getWidth(), buffer.getHeight());
            }
        }
    }


    @Override
    public void postInvalidate() {
        // Dropped while initAttributes runs, so setter calls made while applying XML attributes
        // queue no redraws.
        if (!initializing) {
            super.postInvalidate();
        }
    }

    public synchronized void setIndeterminate(boolean indeterminate) {
        // Runs on a mode change, or when the view is already determinate with a progress drawable
        // but no buffer yet, which is the state on first inflation.
        if (indeterminate != this.indeterminate || (!indeterminate && buffer == null && progressDrawable != null)) {
            this.indeterminate = indeterminate;
            if (indeterminate) {
                currentDrawable = indeterminateDrawable;
                startAnimation();
            } else {
                currentDrawable = progressDrawable;
                if (buffer != null) {
                    buffer.recycle();
                    buffer = null;
                }
                // Sized to the drawable's bounds once the view is laid out. Before that it needs a
                // progress drawable with positive intrinsic width and height; Bitmap.createBitmap
                // throws otherwise. The arc bounds then cover the whole buffer.
                Rect bounds = currentDrawable.getBounds();
                buffer = Bitmap.createBitmap(bounds.isEmpty() ? currentDrawable.getIntrinsicWidth() : bounds.width(),
                        bounds.isEmpty() ? currentDrawable.getIntrinsicHeight() : bounds.height(),
                        Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
                arcBounds = new RectF(0, 0, buffer.getWidth(), buffer.getHeight());
                // Leaving indeterminate mode drops the AlphaAnimation and stops an Animatable
                // drawable.
                stopAnimation();
            }
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (d != null) {
            // The callback routes the drawable's redraw requests into invalidateDrawable.
            d.setCallback(this);
        }
        this.indeterminateDrawable = d;
        if (indeterminate) {
            currentDrawable = d;
            postInvalidate();
        }
    }

    public synchronized void setMax(int max) {
        // Non-positive and unchanged values are ignored; on a real change, progress is clamped
        // again and the angle is recomputed against the new max.
        if (max > 0) {
            if (this.max != max) {
                this.max = max;
                setProgress(progress);
            }
        }
    }

    public synchronized void setProgress(int progress) {
        // Clamps progress to the range 0 to max before deriving the angle.
        this.progress = progress;
        if (this.progress > max) {
            this.progress = max;
        } else if (progress < 0) {
            this.progress = 0;
        }
        // Integer division truncates: with max 3 and progress 1, (2*360)/3 = 240; progress 0 gives
        // 360, erasing everything, and progress equal to max gives 0, erasing nothing.
        int angle = (max - this.progress) * 360 / max;
        // Invalidates only when the whole-degree angle changes, so progress steps smaller than one
        // degree cause no redraw.
        if (angle != sweepAngle) {
            sweepAngle = angle;
            invalidate();
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
            // Layout is requested because onMeasure sizes the view from this drawable's intrinsic
            // size.
            requestLayout();
        }
        this.progressDrawable = d;
        if (!indeterminate) {
            currentDrawable = d;
            postInvalidate();
        }
    }

    @Override
    public void setVisibility(int v) {
        // Acts only on a real change; super runs first because startAnimation checks getVisibility
        // and returns unless the view is VISIBLE.
        if (getVisibility() != v) {
            super.setVisibility(v);
            if ((indeterminate)) {
                if ((v == GONE) || (v == INVISIBLE)) {
                    stopAnimation();
                } else {
                    startAnimation();
                }
            }
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Claiming both drawables lets invalidateDrawable invalidate just their bounds instead of
        // deferring to View.
        return who == progressDrawable || who == indeterminateDrawable || super.verifyDrawable(who);
    }

}
