/*
 * Runs when the export progress dialog itself is cancelled: it stops the current export, drops the
 * shared dialog reference so later callbacks skip the dialog, and posts message 7 to the trim
 * activity's handler.
 */
package com.pelvovik.media;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener {
    public final ExportProgressListener exportListener;

    public CancelListener(ExportProgressListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        TrimMediaActivity.getExportVideo(exportListener.activity).cancelExport();
        exportListener.progressDialog = null;
        TrimMediaActivity.getHandler(exportListener.activity).sendEmptyMessage(7);
    }
}
