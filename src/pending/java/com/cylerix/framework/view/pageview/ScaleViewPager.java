/*
 * ViewPager that lets the current page be pulled down to dismiss. A downward pull of more than 50
 * px moves, shrinks and fades the current view with the finger. On release it either reports close
 * to closeListener or animates the view back to where the touch began. state holds the drag phase
 * across touch events and animator frames. currentView, screenHeight, touchMode, trackVelocity,
 * getVelocity, setupBackground and closeListener come from BaseAnimCloseViewPager.
 */
package com.cylerix.framework.view.pageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.widget.helper.ViewTransform;

public class ScaleViewPager extends BaseAnimCloseViewPager {

    public ScaleViewPager(Context context) {
        super(context);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 idle, 1 dragging, 2 restoring; handleDrag sets 1, animateRestore sets 2, and the end of a
     * restore sets 0.
     */
    public int state = 0;
    /**
     * Raw screen coordinates of the ACTION_DOWN; origin for the drag translation and the target of
     * the restore animation.
     */
    public float downX;
    public float downY;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // animateRestore sets state 2 before starting its animator; in that state no touch reaches
        // the drag logic or the paging code.
        if (state == 2) {

            return false;
        }
        // 根据不同的事件类型处理捕获到的事件
        switch (e.getActionMasked()) {
            // 手指按下屏幕时触发
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                trackVelocity(e);
                break;
            // 手指在屏幕上滑动时触发
            case MotionEvent.ACTION_MOVE:
                trackVelocity(e);
                int offsetY = (int) (e.getRawY() - downY);
                // A drag starts only when the finger is more than 50 px below its down point, and
                // once state is 1 it continues even if the finger moves back up; other moves go to
                // normal paging. No drag happens while touchMode is 1.
                if (offsetY > 50 || state == 1) {
                    if (touchMode != 1) {
                        // 拖拽操作
                        handleDrag(e.getRawX(), e.getRawY());
                        return true;
                    }
                } else {
                    return super.onTouchEvent(e);
                }

                break;
            // 手指从屏幕上抬起时触发
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an active drag is resolved here; other lifts and cancels go straight to
                // paging.
                if (state != 1) {
                    return super.onTouchEvent(e);
                }
                float endX = e.getRawX();
                float endY = e.getRawY();
                // 根据不同的移动场景采取不同的处理方案，结束拖曳态
                if (getVelocity() >= 1500 || Math.abs(endY - downY) > screenHeight / 4.f) {
                    if (closeListener != null) {
                        closeListener.onClose(currentView);
                    }
                } else {
                    animateRestore(endX, endY);
                }
                break;
        }
        // ViewPager also receives the event after a drag has been resolved.
        return super.onTouchEvent(e);
    }

    private void setupScale(float scale) {
        // Clamped to 0.25 through 1, so a pull of 0.9 screen heights gives 0.1, raised to 0.25.
        scale = Math.min(Math.max(scale, 0.25f), 1.0f);
        ViewTransform.setScaleX(currentView, scale);
        ViewTransform.setScaleY(currentView, scale);

    }

    public final void handleDrag(float endX, float endY) {
        if (currentView == null) {
            return;
        }

        state = 1;
        float transX = endX - downX;
        float transY = endY - downY;
        float alpha = 1;
        float scale = 1;
        if (transY > 0) {
            // Scale shrinks over one full screen height and alpha twice as fast: pulling half the
            // screen height gives scale 0.5 and alpha 0. Drags at or above the down point keep
            // both at 1.
            scale = 1 - Math.abs(transY) / screenHeight;
            alpha = 1 - Math.abs(transY) / (screenHeight / 2f);
        }
        ViewTransform.setTranslationX(currentView, transX);
        ViewTransform.setTranslationY(currentView, transY);
        setupScale(scale);
        setupBackground(alpha);
    }

    /**
     * Moves the view back along a straight line to the down point. If there is vertical offset, y
     * drives the animation and x follows in proportion: from (downX+40, downY+100), at endY =
     * downY+50 the ratio is 0.5 and endX = downX+20. On the final frame the view is back at the
     * origin and the down point and state reset to 0.
     */
    public final void animateRestore(final float x, final float y) {
        state = 2;
        if (y != downY) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(y, downY);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float endY = (float) animation.getAnimatedValue();
                    // y differs from downY in this branch, so the divisor is never zero.
                    float scaleX = (endY - downY) / (y - downY);
                    float endX = scaleX * (x - downX) + downX;
                    handleDrag(endX, endY);
                    if (endY == downY) {
                        downY = 0;
                        downX = 0;
                        state = 0;
                    }
                }
            });
            valueAnimator.start();
            return;
        }
        // Pure horizontal offset: x drives the animation and y stays at the down point.
        if (x != downX) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(x, downX);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float endX = (float) animation.getAnimatedValue();
                    float scaleY = (endX - downX) / (x - downX);
                    float endY = scaleY * (y - downY) + downY;
                    handleDrag(endX, endY);
                    if (endX == downX) {
                        downY = 0;
                        downX = 0;
                        state = 0;
                    }
                }
            });
            valueAnimator.start();
            return;
        }

        // Released exactly at the down point, so there is nothing to animate; state resets
        // immediately and onCancel is reported.
        state = 0;
        if (closeListener != null) {
            closeListener.onCancel();
        }
    }
}
