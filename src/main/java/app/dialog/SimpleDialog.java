/*
 * A message dialog with an optional close button, built the same way as CancelableDialog but with
 * the simpleLayout layout and one constructor. fullScreenTheme picks the theme and, through
 * cancelable, decides whether onCreate adds FLAG_FULLSCREEN. show() then stretches the window to
 * match the screen, centered.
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

public class SimpleDialog extends AppDialog {
    public interface CancelListener {
        void onCancel();
    }

    public CancelListener cancelListener;
    public TextView messageView;
    public boolean cancelable;

    public SimpleDialog(Context context, boolean fullScreenTheme, final CancelListener cancelListener) {
        super(context, fullScreenTheme ? StringIds.fullScreenTheme : StringIds.defaultTheme);
        this.cancelListener = cancelListener;
        this.cancelable = fullScreenTheme;
    }

    private void onCloseClicked(View v) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * messageView is bound only in onCreate, so this must be called after the dialog has been
     * created.
     */
    public void setMessage(String text) {
        messageView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.simpleLayout);

        if (cancelable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        messageView = findViewById(IdRes2.messageText);
        // The close button is hidden when there is no cancel listener; a click on it dismisses the
        // dialog and then notifies the listener.
        findViewById(IdRes2.closeButton).setVisibility((cancelListener == null) ? View.GONE : View.VISIBLE);
        findViewById(IdRes2.closeButton).setOnClickListener((v) -> onCloseClicked(v));

        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.8f);
    }


    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Here -1 is MATCH_PARENT and 17 is Gravity.CENTER. They are set after super.show() so
        // they replace the attributes the window had while being shown.
        lp.width = -1;
        lp.height = -1;
        window.setGravity(17);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

}
