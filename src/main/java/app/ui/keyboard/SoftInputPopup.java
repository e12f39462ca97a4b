/*
 * Measures the soft keyboard height with an invisible popup that spans the activity's height and
 * resizes with the input method. Each global layout of the popup content recomputes the height,
 * stores it for the current orientation and passes it to the listener. Call setListener, then
 * showAtAnchor once the content view is attached; release clears the listener and dismisses the
 * popup.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.cylerix.android.videoeditor.R;

/**
 * 用于监听软键盘高度变化的弹出窗口
 */
public class SoftInputPopup extends PopupWindow {

    public View popupView;

    public View anchorView;

    public Activity activity;

    public int landscapeKeyboardHeight;

    public int portraitKeyboardHeight;

    public SoftInputListener listener;

    public SoftInputPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.soft_input_height_popwin_layout, null, false);
        setContentView(popupView);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup's window shrink above
        // the keyboard, and calculateKeyboardHeight reads that shrink.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup out of view, while full height lets its visible frame reach
        // the bottom of the screen.
        setWidth(0);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    calculateKeyboardHeight();
                }
            }
        });
    }

    public void release(){
        this.listener = null;
        dismiss();
    }

    public final int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }


    public final void calculateKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // With a 2000 px screen and a visible frame that ends at 1200, the keyboard is 800. With
        // no keyboard the frame ends at 2000 and the result is 0.
        int keyboardHeight = screenSize.y - rect.bottom;
        // A zero reading is still dispatched, but it leaves the stored portrait and landscape
        // heights at their last non-zero values.
        if (keyboardHeight == 0) {
            dispatchHeight(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            dispatchHeight(keyboardHeight, orientation);
        } else {
            landscapeKeyboardHeight = keyboardHeight;
            dispatchHeight(keyboardHeight, orientation);
        }
    }

    public final void dispatchHeight(int height, int orientation) {
        if (listener != null) {
            listener.onSoftInputChanged(height, orientation);
        }
    }

    public void setListener(SoftInputListener listener) {
        this.listener = listener;
    }

    public void showAtAnchor() {
        // Does nothing while the popup is already showing, or before the anchor is attached to a
        // window, because showAtLocation needs the anchor's window token.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
