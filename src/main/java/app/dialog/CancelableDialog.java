/*
 * A full-screen-capable message dialog with an optional close button. The constructor picks the
 * theme and stores the listener. onCreate inflates the layout, adds the full-screen window flag
 * when requested, binds the message view and shows the close button only when a cancel listener
 * exists. show() then stretches the window to fill the screen. setMessage and setMessageVisible do
 * nothing until onCreate has bound messageView.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.dialog2.AppDialog;
import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StringIds;

public class CancelableDialog extends AppDialog {
    public CancelListener cancelListener;
    public TextView messageView;
    public boolean cancelable;

    public interface CancelListener {
        void onCancel();
    }

    public CancelableDialog(Context context, boolean fullScreenTheme, final CancelListener cancelListener) {
        super(context, fullScreenTheme ? StringIds.fullScreenTheme : StringIds.defaultTheme);
        this.cancelListener = cancelListener;
        // cancelable copies fullScreenTheme, and onCreate later reads it to decide whether to add
        // FLAG_FULLSCREEN.
        this.cancelable = fullScreenTheme;
    }

    /**
     * This constructor uses the default theme and leaves cancelable false, so the window never
     * gets FLAG_FULLSCREEN.
     */
    public CancelableDialog(Context context, final CancelListener cancelListener) {
        super(context, StringIds.defaultTheme);
        this.cancelListener = cancelListener;
    }

    /**
     * The dialog is dismissed before the listener is notified, so onCancel runs with the dialog
     * already closing.
     */
    private void onCloseClicked(View v) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public void setMessageVisible(boolean visible) {
        if (messageView != null) {
            messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.cancelableLayout);

        if (cancelable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        messageView = findViewById(IdRes2.messageText);
        // With a null listener the close button is GONE, and touch-outside cancel is also turned
        // off below.
        findViewById(IdRes2.closeButton).setVisibility((cancelListener == null) ? View.GONE : View.VISIBLE);
        findViewById(IdRes2.closeButton).setOnClickListener((v) -> onCloseClicked(v));

        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.8f);
    }


    @Override
    public void show() {
        // The window attributes are applied after super.show(). Here -1 is MATCH_PARENT for both
        // sizes, 17 is Gravity.CENTER, and zero decor padding lets the content reach the window
        // edges.
        super.show();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = -1;
        window.setGravity(17);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

}
