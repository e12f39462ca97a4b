/*
 * Asks the user to confirm when the export progress dialog's cancel button is pressed; choosing
 * yes passes control to ConfirmCancelListener, which stops the export.
 */
package com.pelvovik.media;

import android.content.DialogInterface;

import com.pelvovik.R;
import com.pelvovik.ui.HorizontalProgressDialog;

import lib.media.util.DialogUtils;

public class CancelClickListener implements HorizontalProgressDialog.onCancelClickListener {
    public final ExportProgressListener exportListener;

    public CancelClickListener(ExportProgressListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void onCancel() {
        // No is given an empty listener, so the alert just closes and the export keeps running.
        DialogUtils.showAlertDialog(exportListener.activity, "", exportListener.activity.getString(R.string.cancel_export),
                exportListener.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, exportListener.activity.getString(R.string.yes), new ConfirmCancelListener(this));
    }
}
