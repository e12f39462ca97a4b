/*
 * Drives the trim activity's export from start to end. onExportStart shows a horizontal progress
 * dialog and keeps the screen on, onExporting feeds it progress, and onExportEnd releases the
 * export object, restores the preview range, and either returns the exported path as the activity
 * result or cleans up after a failure or cancel. The progressDialog field is shared with
 * CancelListener and ConfirmCancelListener, which read it and may null it, so every use checks for
 * null. Apart from the dialog, all state lives in TrimMediaActivity and is reached through its
 * static accessors.
 */
package com.pelvovik.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;

import lib.media.util.DialogUtils;
import lib.media.util.LogUtils;

import java.io.File;

public class ExportProgressListener implements ExportListener {
    public final TrimMediaActivity activity;
    /**
     * Created lazily in onExportStart and set back to null when the export ends or is cancelled.
     */
    public HorizontalProgressDialog progressDialog;

    public ExportProgressListener(TrimMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExportEnd(int result, int extra, String info) {
        // Releases the export object and clears the activity's reference to it; the null check
        // skips this if the reference was already cleared.
        if (TrimMediaActivity.getExportVideo(activity) != null) {
            TrimMediaActivity.getExportVideo(activity).release();
            TrimMediaActivity.setExportVideo(activity, null);
        }
        // Puts the preview player back on the trimmed range.
        TrimMediaActivity.getPreviewPlayer(activity).setTimeRange(TrimMediaActivity.getTrimRange(activity).TStart,
                TrimMediaActivity.getTrimRange(activity).TEnd);

        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Results at or above RESULT_SUCCESS count as success. Only then is a non-empty export
        // path sent back, under one of two intent keys depending on isReturnVideoPath, and the
        // activity finished.
        if (result >= VirtualVideo.RESULT_SUCCESS) {
            if (!TextUtils.isEmpty(TrimMediaActivity.getExportPath(activity))) {
                if (TrimMediaActivity.isReturnVideoPath(activity)) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_video_path", TrimMediaActivity.getExportPath(activity));
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("trim_media_path", TrimMediaActivity.getExportPath(activity));
                    activity.setResult(Activity.RESULT_OK, intent);
                    SdkEntryHandler.getInstance().onTrimDurationExport(activity, TrimMediaActivity.getExportPath(activity));
                }
                activity.finish();
            }
        } else {
            // On failure or cancel, the file at the export path is deleted.
            new File(TrimMediaActivity.getExportPath(activity)).delete();
            if (result != VirtualVideo.WHAT_EXPORT_CANCEL) {
                // error -264 gets a single retry
                if (result == -264 && TrimMediaActivity.isRetryAllowed(activity)) {
                    TrimMediaActivity.setRetryAllowed(activity, false);
                    TrimMediaActivity.retryExport(activity);
                    // Returning here keeps the progress dialog open for the retry, because the
                    // dismissal below is skipped.
                    return;
                }
                String errorMessage = activity.getString(R.string.export_failed);
                TrimMediaActivity.showExportError(activity, errorMessage);
                LogUtils.log(errorMessage + ",result:" + result);
            } else if (TrimMediaActivity.getExportDialog(activity) != null) {
                TrimMediaActivity.getExportDialog(activity).dismiss();
                TrimMediaActivity.setExportDialog(activity, null);
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onExportStart() {
        if (progressDialog == null) {
            String message = activity.getString(R.string.exporting);
            progressDialog = DialogUtils.showHorizontalProgressDialog(activity, message, false, true, new CancelListener(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelClickListener(new CancelClickListener(this));
        }
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onExporting(int index, int count) {
        if (progressDialog != null) {
            progressDialog.setProgress(index);
            progressDialog.setMax(count);
        }
        return true;
    }
}
