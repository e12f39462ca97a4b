/*
 * A HorizontalScrollView whose touch scrolling can be switched off with enableScroll; it is
 * enabled by default. While disabled, both interception and touch handling return false, so the
 * view neither takes drags away from its children nor scrolls by finger. Scrolling from code is
 * not affected.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEx extends HorizontalScrollView {

  public HorizontalScrollViewEx(Context context) {
    super(context);
  }

  public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 不可滑动解决办法
   *
   */
  public boolean scrollEnabled = true;

  public void enableScroll(boolean enabled) {
    this.scrollEnabled = enabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (scrollEnabled) {
      return super.onInterceptTouchEvent(event);
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (scrollEnabled) {
      return super.onTouchEvent(event);
    }

    return false;
  }
}
