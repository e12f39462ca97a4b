/*
 * Watches global layout to detect the soft keyboard, lifts inputView above it, and puts inputView
 * back at originalY when the keyboard goes. isShifted limits the lift to one per keyboard
 * appearance, and restoreLayout performs the same restore on demand. onGlobalLayout runs only once
 * the instance is registered on a view tree's global layout listeners.
 */
package app.editor.host;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.NotchUtils;
import app.statusbar.StatusBarUtils;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public View rootView;
    public Rect visibleRect = new Rect();
    public Rect displayFrame = new Rect();
    public View inputView;

    public int bottomMargin;
    public int originalY;

    public View parentView;
    public int parentHeight;
    public boolean hideOnShow = true;

    public OnLayoutChangeListener callback;

    public void setCallback(OnLayoutChangeListener callback) {
        this.callback = callback;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setHideOnShow(boolean hideOnShow) {
        this.hideOnShow = hideOnShow;
    }

    public boolean isShifted;

    public View extraView;

    public KeyboardLayoutListener(@NonNull View rootView, @NonNull View inputView, @NonNull View parentView, View extraView) {
        this.rootView = rootView;
        this.inputView = inputView;
        rootView.getGlobalVisibleRect(visibleRect);
        this.parentView = parentView;
        this.isShifted = false;
        // parentHeight and bottomMargin both start from the same dimension resource; the setters
        // override them.
        this.parentHeight = this.rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        this.bottomMargin = this.rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        // The test reduces to visibleRect.bottom + parentHeight > root height; when it holds, the
        // rest position is raised by a further 30 dp.
        if (visibleRect.bottom - inputView.getHeight() - (this.rootView.getRootView().getHeight() - inputView.getHeight() - parentHeight) > 0) {
            originalY = visibleRect.bottom - inputView.getHeight() - DisplayUtil.dpToPx(30.0f);
        } else {
            originalY = visibleRect.bottom - inputView.getHeight();
        }
        this.extraView = extraView;
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(displayFrame);
        int rootHeight = rootView.getRootView().getHeight();
        int heightDiff = rootHeight - displayFrame.height();
        // A gap of more than 200 px between the root height and the visible frame is treated as an
        // open keyboard.
        if (heightDiff > 200) {
            parentView.setVisibility(View.VISIBLE);
            int[] position = new int[2];
            parentView.getLocationInWindow(position);
            // The notch height, or the status bar height on a notched screen, is added to the gap.
            if (BaseActivity.notchBottom != 0f) {
                UiLogger.logLink("hasNotchScreen 1 " + BaseActivity.notchBottom);
                heightDiff += BaseActivity.notchBottom;
            } else if (NotchUtils.hasNotch((Activity) rootView.getContext())) {
                UiLogger.logLink("hasNotchScreen 2 " + StatusBarUtils.getStatusBarHeight(rootView.getContext()));
                heightDiff += StatusBarUtils.getStatusBarHeight(rootView.getContext());
            }
            // Example: root 2000, frame height 1200, no notch, parentHeight 100 and bottomMargin
            // 100 give heightDiff 800 and yDiff 1000.
            int yDiff = rootHeight - heightDiff - parentHeight - bottomMargin;
            if (null != extraView) {
                extraView.setVisibility(View.GONE);
            }
            if (null != inputView) {
                // Moves inputView only when parentView sits below yDiff in the window, and only
                // once until the hide branch clears isShifted.
                if (position[1] > yDiff) {
                    if (!isShifted) {
                        isShifted = true;
                        inputView.setY(yDiff);
                        if (callback != null) {
                            callback.onShow();
                        }
                    }
                }
            }
        } else {
            if (null != extraView) {
                extraView.setVisibility(View.VISIBLE);
            }
            if (hideOnShow) {
                parentView.setVisibility(View.GONE);
            }
            if (null != inputView) {
                if (isShifted) {
                    //恢复到原始位置
                    inputView.setY(originalY);
                    isShifted = false;
                }
            }
            // onHide fires on every layout pass without a keyboard, even when nothing was shifted.
            if (callback != null) {
                callback.onHide();
            }
        }
    }

    public void restoreLayout() {
        // Acts only when originalY is positive, and sends no callback.
        if (originalY > 0) {
            if (null != extraView) {
                extraView.setVisibility(View.VISIBLE);
            }
            if (hideOnShow) {
                parentView.setVisibility(View.GONE);
            }
            if (null != inputView) {
                if (isShifted) {
                    //恢复到原始位置
                    inputView.setY(originalY);
                    isShifted = false;
                }
            }
        }
    }

}
