/*
 * Makes vertical smooth scrolls started by code land the target item at the top edge, at a speed
 * set per instance. smoothScrollToPosition builds a SnapSmoothScroller, which snaps to start and
 * reads speedFactor from its enclosing manager to time each pixel of travel.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinerLayoutManager extends LinearLayoutManager {

  /**
   * Milliseconds to travel one inch of screen. The scroller divides it by the display density to
   * get milliseconds per pixel.
   */
  public float speedFactor;

  public CustomLinerLayoutManager(Context context, float speedFactor) {
    super(context);
    this.speedFactor = speedFactor;
  }

  /**
   * This constructor leaves speedFactor at 0.
   */
  public CustomLinerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    RecyclerView.SmoothScroller smoothScroller = new SnapSmoothScroller(recyclerView.getContext());
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

  public class SnapSmoothScroller extends LinearSmoothScroller {
    public SnapSmoothScroller(Context context) {
      super(context);
    }

    @Override
    public int getVerticalSnapPreference() {
      return LinearSmoothScroller.SNAP_TO_START;
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
      return CustomLinerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      // Example: speedFactor 90 on a 480 dpi screen gives 0.1875 ms per pixel, so a 960-pixel
      // scroll takes about 180 ms.
      return speedFactor / displayMetrics.densityDpi;
    }
  }
}
