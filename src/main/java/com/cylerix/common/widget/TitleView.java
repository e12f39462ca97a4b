/*
 * Turns raw touches on a clickable frame into single-tap and double-tap callbacks. Every touch
 * event goes to a GestureDetector, whose listener passes double taps and confirmed single taps to
 * the one registered DoubleSingleClickListener, if any.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TitleView extends FrameLayout {

    public interface DoubleSingleClickListener {
        void onDoubleTap(MotionEvent e);

        void onSingleTapConfirmed(MotionEvent e);
    }

    public DoubleSingleClickListener listener;

    public void setDoubleSingleClickListener(DoubleSingleClickListener listener) {
        this.listener = listener;
    }

    /**
     * This field initializer runs after the FrameLayout constructor has finished, so getContext()
     * already returns the view's context here.
     */
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN, so the view keeps
        // receiving the later events the detector needs to recognize taps.
        this.setClickable(true);
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                // This fires only once the double-tap timeout passes without a second tap, so a
                // double tap never also produces a single tap here.
                listener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
