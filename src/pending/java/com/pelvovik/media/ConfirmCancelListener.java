/*
 * Carries out the user's yes on the cancel confirmation by closing the progress dialog if one is
 * still shown and then telling the current export to stop.
 */
package com.pelvovik.media;

import android.content.DialogInterface;

public class ConfirmCancelListener implements DialogInterface.OnClickListener {
    public final CancelClickListener cancelClickListener;

    public ConfirmCancelListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is null once onExportEnd or CancelListener has cleared it.
        if (cancelClickListener.exportListener.progressDialog != null) {
            cancelClickListener.exportListener.progressDialog.cancel();
            cancelClickListener.exportListener.progressDialog.dismiss();
        }
        TrimMediaActivity.getExportVideo(cancelClickListener.exportListener.activity).cancelExport();
    }
}
