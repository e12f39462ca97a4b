/*
 * Finishes the low-rating path. When the input layout's slide-in ends, it makes that layout
 * visible and moves focus to the feedback field so typing can start right away.
 */
package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;

public class ShowInputListener implements Animation.AnimationListener {
    public final ResultAnimationListener resultListener;

    public ShowInputListener(ResultAnimationListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        GradeView.getInputLayout(resultListener.runnable.listener.gradeView).setVisibility(View.VISIBLE);
        GradeView.getInputEdit(resultListener.runnable.listener.gradeView).requestFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
