/*
 * Runs after the delay and slides the first layout right by its own width over 500 ms. It carries
 * the chosen rating on to ResultAnimationListener, which picks the next layout when the slide
 * ends.
 */
package com.syvitia.libs.grade;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class RatingDelayRunnable implements Runnable {
    public final RatingChangeListener listener;
    public final float rating;

    public RatingDelayRunnable(RatingChangeListener listener, float rating) {
        this.listener = listener;
        this.rating = rating;
    }

    @Override
    public void run() {
        // 评价完成之后隐藏第一层，显示第二层
        TranslateAnimation animationLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationLeft.setDuration(500);
        GradeView.getFirstLayout(listener.gradeView).startAnimation(animationLeft);
        animationLeft.setAnimationListener(new ResultAnimationListener(this));
    }
}
