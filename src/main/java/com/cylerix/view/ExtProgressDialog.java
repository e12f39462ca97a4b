package com.cylerix.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting dialog, themed by the caller.
 */
public class ExtProgressDialog extends ProgressDialog {

    public ExtProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
