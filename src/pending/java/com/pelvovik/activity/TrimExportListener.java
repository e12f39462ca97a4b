/*
 * Drives the trim screen's export progress and outcome from VirtualVideo export callbacks.
 * onExportStart creates a progress dialog once and keeps the screen on, and onExporting feeds it
 * amount and total. onExportEnd releases the VirtualVideo, restores the media's trim range and
 * clears keep-screen-on. It then returns the output path to the caller, or cleans up after a
 * cancel or a failure. The progressDialog field is shared with the cancel listeners, which dismiss
 * it or clear it.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;

import lib.editor.utils.DialogUtils;
import lib.editor.utils.LogUtils;

import java.io.File;

public class TrimExportListener implements ExportListener {
    public final TrimMediaActivity activity;
    /**
     * Created in onExportStart only while null; set back to null when the export ends or the
     * dialog is cancelled.
     */
    public HorizontalProgressDialog progressDialog;

    public TrimExportListener(TrimMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExportEnd(int result, int subError, final String outputPath) {
        // The VirtualVideo is released and the activity's reference cleared before the result is
        // examined, whatever the result.
        if (TrimMediaActivity.getVirtualVideo(activity) != null) {
            TrimMediaActivity.getVirtualVideo(activity).release();
            TrimMediaActivity.setVirtualVideo(activity,null);
        }
        TrimMediaActivity.getMediaObject(activity).setTimeRange(TrimMediaActivity.getTrimRange(activity).TStart, TrimMediaActivity.getTrimRange(activity).TEnd);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Results at or above RESULT_SUCCESS count as success; a success with an empty output path
        // neither sets a result nor finishes.
        if (result >= VirtualVideo.RESULT_SUCCESS) {
            if (!TextUtils.isEmpty(TrimMediaActivity.getOutputPath(activity))) {
                // Depending on isReturnVideoPath, the path goes back under "intent_key_video_path"
                // only, or under "trim_media_path" while the SDK entry handler is also notified.
                if (TrimMediaActivity.isReturnVideoPath(activity)) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_video_path", TrimMediaActivity.getOutputPath(activity));
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("trim_media_path", TrimMediaActivity.getOutputPath(activity));

                    activity.setResult(Activity.RESULT_OK, intent);
                    SdkEntryHandler.getInstance().onTrimDurationExport(activity, TrimMediaActivity.getOutputPath(activity));
                }
                activity.finish();
            }
        } else {
            // Any non-success result deletes the output file before the code tells a cancel from a
            // failure.
            new File(TrimMediaActivity.getOutputPath(activity)).delete();
            if (result == VirtualVideo.WHAT_EXPORT_CANCEL) {
                if (TrimMediaActivity.getCancelDialog(activity) != null) {
                    TrimMediaActivity.getCancelDialog(activity).dismiss();
                    TrimMediaActivity.setCancelDialog(activity,null);
                }
            } else {
                final String error;
                // Result -264 gets one automatic retry: the flag is cleared first, so a second
                // -264 takes the failure path. The early return skips the dismissal below, leaving
                // the progress dialog open for the retry.
                if (result == -264 && TrimMediaActivity.canRetryExport(activity)) {
                    TrimMediaActivity.setCanRetryExport(activity,false);
                    TrimMediaActivity.retryExport(activity);
                    return;
                } else {
                    error = activity.getString(R.string.export_failed);
                    TrimMediaActivity.onExportFailed(activity,error);
                    LogUtils.log(error + ",result:" + result);
                }
            }
        }
        // Runs on every path except the retry, so the dialog closes after success, cancel or
        // failure.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onExportStart() {
        // The null check keeps one dialog across a retry, because a retry skips the dismissal in
        // onExportEnd.
        if (progressDialog == null) {
            String title = activity.getString(R.string.exporting);
            progressDialog = DialogUtils.createProgressDialog(activity, title, false, true, new ExportCancelListener(this));
            progressDialog.setCanceledOnTouchOutside(false);
            // The cancel button asks for confirmation through ExportCancelClickListener, while a
            // direct cancel of the dialog goes to ExportCancelListener.
            progressDialog.setOnCancelClickListener(new ExportCancelClickListener(this));
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onExporting(int amount, int total) {
        if (progressDialog != null) {
            progressDialog.setProgress(amount);
            progressDialog.setMax(total);
        }
        // Always returns true, whether or not a dialog is showing.
        return true;
    }
}
