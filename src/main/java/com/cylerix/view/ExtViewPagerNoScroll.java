/*
 * A ViewPager that ignores swipes until enableScroll(true) is called. When disabled, both
 * onInterceptTouchEvent and onTouchEvent return false, so drags go to the children and the pager
 * does not page by finger. Only touch handling is gated; scrollEnabled starts false.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ExtViewPagerNoScroll extends ViewPager {
  public ExtViewPagerNoScroll(Context context) {
    super(context);
    init(context);
  }


  public ExtViewPagerNoScroll(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public boolean scrollEnabled = false;

  public void setHandledHeight(int height) {
  }

  public final void init(Context context) {
    int handledHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
  }


  /**
   * 不可滑动解决办法
   */
  public void enableScroll(boolean enabled) {


    // Takes effect on the next touch event; no redraw or layout is needed.
    this.scrollEnabled = enabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    // Interception is blocked when disabled, so children keep horizontal drags. onTouchEvent
    // is blocked as well when disabled.
    if (scrollEnabled) {
      return super.onInterceptTouchEvent(ev);

    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (scrollEnabled) {
      return super.onTouchEvent(ev);
    }
    return false;
  }
}
