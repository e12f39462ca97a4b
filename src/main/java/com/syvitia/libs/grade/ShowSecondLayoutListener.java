/*
 * Finishes the high-rating path. When the market layout's slide-in ends, it switches that layout
 * from INVISIBLE to VISIBLE; no callback or preference is touched here.
 */
package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;

public class ShowSecondLayoutListener implements Animation.AnimationListener {
    public final ResultAnimationListener resultListener;

    public ShowSecondLayoutListener(ResultAnimationListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        GradeView.getSecondLayout(resultListener.runnable.listener.gradeView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
