/*
 * Runs when the user confirms cancelling an export. It closes the export's progress dialog if one
 * still exists, then tells the trim activity's VirtualVideo to stop exporting, reaching both
 * through the ExportCancelClickListener that created it.
 */
package com.pelvovik.activity;

import android.content.DialogInterface;

public class ExportCancelConfirmListener implements DialogInterface.OnClickListener {
    public final ExportCancelClickListener cancelClickListener;

    public ExportCancelConfirmListener(ExportCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cancelClickListener.exportListener.progressDialog != null) {
            cancelClickListener.exportListener.progressDialog.cancel();
            cancelClickListener.exportListener.progressDialog.dismiss();
        }
        TrimMediaActivity.getVirtualVideo(cancelClickListener.exportListener.activity).cancelExport();
    }
}
