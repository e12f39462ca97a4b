package app.editor.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, and tells whether it is up.
 */
public final class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void toggleSoftInput(View view) {
        if (isSoftInputVisible(view)) {
            hideKeyboard(view);
        } else {
            showKeyboard(view);
        }
    }

    /** True when the window of view is covered from below by more than a quarter of its height. */
    public static boolean isSoftInputVisible(View view) {
        if (view == null) {
            return false;
        }
        View root = view.getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        return root.getHeight() - frame.bottom > root.getHeight() / 4;
    }

    public static boolean isKeyboardShown(Activity activity) {
        return activity != null && isSoftInputVisible(activity.getWindow().getDecorView());
    }

    /** True while an editor holds the input method. */
    public static boolean isKeyboardVisible(Context context) {
        return imm(context).isAcceptingText();
    }

    public static boolean isSoftInputShown(Context context) {
        return isKeyboardVisible(context);
    }
}
