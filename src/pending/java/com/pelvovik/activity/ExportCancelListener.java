/*
 * Reacts to the export progress dialog being cancelled. It stops the export, drops the listener's
 * reference to the dialog so the next onExportStart creates a new one, and sends message 7 to the
 * trim activity's handler.
 */
package com.pelvovik.activity;

import android.content.DialogInterface;

public class ExportCancelListener implements DialogInterface.OnCancelListener {
    public final TrimExportListener exportListener;

    public ExportCancelListener(TrimExportListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        TrimMediaActivity.getVirtualVideo(exportListener.activity).cancelExport();
        exportListener.progressDialog = null;
        TrimMediaActivity.getHandler(exportListener.activity).sendEmptyMessage(7);
    }
}
