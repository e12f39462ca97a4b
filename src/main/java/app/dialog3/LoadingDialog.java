/*
 * Wraps a platform Dialog that shows an inflated loading layout with a rotating view and an
 * optional message. initDialog builds the dialog lazily, and only once, and both constructors call
 * it. show reuses that dialog, updates the text, shows the dialog if it is hidden and starts the
 * rotation. dismiss hides it and stops the rotation.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylerix.common.view.CommonN2;

import app.dialog.Dialogs;
import app.ui.IdRes2;
import app.ui.LayoutRes2;

public class LoadingDialog {

    public Dialog dialog;
    public Context context;
    public CommonN2 loadingView;
    public TextView messageView;
    /**
     * Read only when the dialog is first built, so changing it later has no effect on an existing
     * dialog.
     */
    public boolean cancelable = true;

    public LoadingDialog(Context context) {
        this.context = context;
        initDialog();
    }

    public LoadingDialog(Context context, boolean cancelable) {
        // Set before initDialog so the new dialog picks up this value.
        this.cancelable = cancelable;
        this.context = context;
        initDialog();
    }

    public void show(String message) {
        initDialog();
        try {
            // A null or empty message hides the text view instead of showing a blank line.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
            loadingView.startRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
            // Rotation is stopped only when the dialog was showing, so dismissing a hidden dialog
            // leaves the view as it is.
            loadingView.stopRotation();
        }
    }


    public final void initDialog() {
        if (dialog != null) {
            return;
        }
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(LayoutRes2.loadingDialog, null);
        loadingView = view.findViewById(IdRes2.loadingView);
        messageView = view.findViewById(IdRes2.loadingMessage);
        dialog = Dialogs.createView(context, view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
