/*
 * Continues the rating transition once the first layout has slid out. It hides that layout,
 * restores the cached title and slides in one of two layouts from the left. The rating decides
 * which, and the chosen layout's own listener makes it visible when its slide ends.
 */
package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ResultAnimationListener implements Animation.AnimationListener {
    public final RatingDelayRunnable runnable;

    public ResultAnimationListener(RatingDelayRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        GradeView.getFirstLayout(runnable.listener.gradeView).setVisibility(View.GONE);
        GradeView.getTitleView(runnable.listener.gradeView).setText(GradeView.getTitle(runnable.listener.gradeView));
        // 在第一层隐藏后，从左侧进入动画
        TranslateAnimation animationRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationRight.setDuration(500);
        // The comparison is inclusive: with a threshold of 4, a rating of 4.0 opens the market
        // layout and 3.5 opens the feedback input.
        if (runnable.rating >= GradeView.getRatingCountForMarket(runnable.listener.gradeView)) {
            // 如果评分大于等于临界值，显示去市场的布局
            GradeView.getSecondLayout(runnable.listener.gradeView).setVisibility(View.INVISIBLE);
            GradeView.getSecondLayout(runnable.listener.gradeView).startAnimation(animationRight);
            animationRight.setAnimationListener(new ShowSecondLayoutListener(this));
        } else {
            // 如果评分小于临界值，显示输入框布局
            GradeView.getInputLayout(runnable.listener.gradeView).setVisibility(View.INVISIBLE);
            GradeView.getInputLayout(runnable.listener.gradeView).startAnimation(animationRight);
            animationRight.setAnimationListener(new ShowInputListener(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
