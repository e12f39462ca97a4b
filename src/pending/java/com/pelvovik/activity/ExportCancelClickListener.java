/*
 * Handles the cancel button on the export progress dialog by asking the user to confirm in a
 * yes/no dialog shown on the trim activity. Choosing no does nothing. Choosing yes hands off to
 * ExportCancelConfirmListener, which receives this listener so it can reach the export's dialog
 * and activity.
 */
package com.pelvovik.activity;

import android.content.DialogInterface;

import com.pelvovik.R;
import com.pelvovik.ui.HorizontalProgressDialog;

import lib.editor.utils.DialogUtils;

public class ExportCancelClickListener implements HorizontalProgressDialog.onCancelClickListener {
    public final TrimExportListener exportListener;

    public ExportCancelClickListener(TrimExportListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public void onCancel() {
        DialogUtils.showConfirmDialog(exportListener.activity,"",exportListener.activity.getString(R.string.cancel_export),exportListener.activity.getString(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },exportListener.activity.getString(R.string.yes), new ExportCancelConfirmListener(this));
    }
}
