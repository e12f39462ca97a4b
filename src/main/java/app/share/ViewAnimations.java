/*
 * View animation helpers in three styles. slideDown, slideUp and the two rotations use the older
 * Animation framework, which changes only where the view is drawn. fadeOut animates alpha and
 * hides the view at the end. The size and margin helpers drive a ValueAnimator over floatArr and
 * write each frame's value, truncated to int, into the view's MarginLayoutParams before reapplying
 * them. They run sizeAnimEnd on the frame whose value equals floatArr's last element.
 */
package app.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import android.animation.ValueAnimator;

public class ViewAnimations {

	public static void slideDown(final View view, long duration, Animation.AnimationListener listener) {
        // Moves from the view's own position down by its full height. fillAfter keeps it drawn
        // there after the end, and the listener receives start, repeat and end events.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

	public static void slideUp(final View view, long duration){
        // The reverse of slideDown: starts one view-height below and ends at the view's own
        // position.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        view.startAnimation(animation);
	}

    public static RotateAnimation createSlowRotation() {
        // 36000 degrees is 100 turns around the view's center. Over 280000 ms each turn takes 2.8
        // s, and the animation repeats forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 36000,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1400 * 200); // //time in millisecond
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true); // to make the image stay in
        // position when the animation
        // ends
        rotateAnimation.setStartOffset(0);
        return rotateAnimation;
    }

    public static RotateAnimation createFastRotation(){
        // The same 100 turns over 70000 ms, so each turn takes 0.7 s.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 36000,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(350 * 200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true); // to make the image stay in
        // position when the animation
        // ends
        rotateAnimation.setStartOffset(0);
        return rotateAnimation;
    }

	public static void fadeOut(final View view, long duration) {
        // Animates from the current alpha to 0, then sets GONE so the hidden view also gives up
        // its layout space.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 0F));
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
	}

	public static void animateSizeWithCallbacks(final View view, final boolean isHeight, int duration, final Runnable sizeAnimEnd,
            final Runnable sizeAnimUpdate, float... floatArr) {
        // floatArr supplies the keyframes: (0f, 300f) grows from 0 to 300, and three or more
        // values are passed through in turn.
        ValueAnimator anim = ValueAnimator.ofFloat(floatArr);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                // getAnimatedValue yields a Float. SafeParser.toFloat maps it through its string
                // form and falls back to 0.
                float animatedValue = SafeParser.toFloat(v.getAnimatedValue());
                // The cast requires the parent to supply MarginLayoutParams; other layout params
                // throw ClassCastException here.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (isHeight) {
                    // Truncates, so 120.9 becomes 120.
                    layoutParams.height = (int) animatedValue;
                } else {
                    layoutParams.width = (int) animatedValue;
                }

                view.setLayoutParams(layoutParams);
                // sizeAnimUpdate runs after each frame's layout change, before the end check.
                if (sizeAnimUpdate != null) {
                    sizeAnimUpdate.run();
                }
                // Exact float comparison: the end callback depends on a frame reporting exactly
                // the final keyframe, for example 200f for ofFloat(0f, 200f).
                if (sizeAnimEnd != null && animatedValue == floatArr[floatArr.length - 1]) {
                    sizeAnimEnd.run();
                }
            }
        });
        anim.setTarget(view);
        anim.setDuration(duration);
        anim.start();
    }

	public static void animateSize(final View view, final boolean isHeight, int duration, Runnable sizeAnimEnd, float... floatArr) {
        // Same behavior, without the per-frame callback.
        animateSizeWithCallbacks(view, isHeight, duration, sizeAnimEnd, null, floatArr);
    }

	/**
	 * Like animateSize, plus a startDelay in milliseconds before the first frame.
	 */
	public static void animateSizeTo(final View view, final boolean isHeight, int duration, int startDelay, final Runnable sizeAnimEnd, float... floatArr) {
        ValueAnimator anim = ValueAnimator.ofFloat(floatArr);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                float animatedValue = SafeParser.toFloat(v.getAnimatedValue());
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (isHeight) {
                    layoutParams.height = (int) animatedValue;
                } else {
                    layoutParams.width = (int) animatedValue;
                }
                view.setLayoutParams(layoutParams);
                // As in animateSizeWithCallbacks, the end callback runs when a frame equals
                // floatArr's last value. There is no per-frame callback here.
                if (sizeAnimEnd != null && animatedValue == floatArr[floatArr.length - 1]) {
                    sizeAnimEnd.run();
                }
            }
        });
        anim.setTarget(view);
        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.start();
	}

	public static void animateMargin(final View view, final int orientation, int duration, final Runnable sizeAnimEnd, float... floatArr) {
        ValueAnimator anim = ValueAnimator.ofFloat(floatArr);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                if (view == null) {
                    return;
                }
                float animatedValue = SafeParser.toFloat(v.getAnimatedValue());
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // orientation 1 sets topMargin, 2 sets bottomMargin, and any other value sets both
                // to the same amount.
                if (orientation == 1) {
                    layoutParams.topMargin = (int) animatedValue;
                } else if (orientation == 2) {
                    layoutParams.bottomMargin = (int) animatedValue;
                } else {
                    layoutParams.topMargin = (int) animatedValue;
                    layoutParams.bottomMargin = (int) animatedValue;
                }
                view.setLayoutParams(layoutParams);
                if (sizeAnimEnd != null && animatedValue == floatArr[floatArr.length - 1]) {
                    sizeAnimEnd.run();
                }
            }
        });
        anim.setTarget(view);
        anim.setDuration(duration);
        anim.start();
    }
}
