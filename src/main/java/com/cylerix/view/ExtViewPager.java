/*
 * A ViewPager whose finger paging is switched off by the static noScroll flag. When the flag is
 * true, both interception and touch handling return false, so swipes pass to the children and the
 * pager stays put. The flag is static, so it is shared by every instance, and each constructor
 * resets it to false.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Description:支持是否跟随手指左右滑动
 */
public class ExtViewPager extends ViewPager {

  public ExtViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    setNoScroll(false);
  }

  public static boolean noScroll;

  public static void setNoScroll(boolean noScroll1) {
    noScroll = noScroll1;
  }//重写onTouchEvent

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (noScroll)
      return false;
    else
      return super.onTouchEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (noScroll)
      return false;
    else
      return super.onInterceptTouchEvent(event);
  }

  public void setNoScrollChild(boolean noScroll1) {
  }
}
