/*
 * Handles star changes for a GradeView. It filters out skipped, overlapping and too-fast changes,
 * then locks the bar, reports the rating, records in preferences that a rating was given, and
 * schedules RatingDelayRunnable 500 ms later.
 */
package com.syvitia.libs.grade;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import app.prefs2.PrefsUtils;
import lib.common.grade.util.ClickUtils;

public class RatingChangeListener implements SimpleRatingBar.OnRatingBarChangeListener {
    public final GradeView gradeView;

    public RatingChangeListener(GradeView gradeView) {
        this.gradeView = gradeView;
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        if (gradeView.ratingHandled) {
            gradeView.ratingHandled = false;
            return;
        }

        if (gradeView.ratingInProgress.get()) {
            return;
        }

        if (ClickUtils.isFastClick()){
            return;
        }

        // compareAndSet lets only one change win even if two arrive together. Disabling the bar
        // stops further stars from being chosen.
        if (gradeView.ratingInProgress.compareAndSet(false, true)) {
            gradeView.ratingBar.setEnabled(false);

            if (gradeView.gradeListener != null) {
                gradeView.gradeListener.onRatingChanged(rating);
            }

            PrefsUtils.putBoolean(gradeView.getContext(), "grade_rating", true);

            gradeView.postDelayed(new RatingDelayRunnable(this, rating), 500);
        }
    }
}
