package app.ui.touch;

import android.view.MotionEvent;

/**
 * Same signature as the platform View.dispatchTouchEvent method.
 */
public interface TouchDispatcher {
  /**
   * Dispatch touch event.
   * @return true if the touch event has been handled, otherwise false.
   */
  boolean dispatchTouchEvent(MotionEvent ev);
}
