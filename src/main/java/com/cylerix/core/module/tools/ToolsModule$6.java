/*
 * Download listener that, once a download finishes successfully and its target file exists, copies
 * the file to downloadPath and then logs a success line. If the download fails, it logs the
 * exception message, or a fixed text when there is no exception.
 */
package com.cylerix.core.module.tools;

import app.download.OkHttpToolkit;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

public class ToolsModule$6 extends OkHttpToolkit.SimpleDownloadListener {
    /**
     * Copy destination, set by the owner before the download completes; it is handed to copyPath
     * unchanged.
     */
    public String downloadPath;

    @Override
    public void onFinished(OkHttpToolkit.DownloadRequest request, boolean successed, Throwable exception, boolean isOnUiThread) {
        if (!successed) {
            UiLogger.logErrorWithTag("checkDownloadOfficePhoneData", exception != null ? exception.getMessage() : "download fail");
        } else if (!FileUtils2.fileExists(request.target)) {
        } else {
            String targetPath = request.target.getPath();
            if (FileUtils2.copyPath(targetPath, this.downloadPath)) {
                // The temporary target is deleted only after a successful copy, so a failed copy
                // leaves the downloaded data in place.
                FileUtils2.deleteFileOrDir(request.target);
            }
            UiLogger.logLink("checkDownloadOfficePhoneData  success ");
        }
    }

    @Override
    public void onProgress(OkHttpToolkit.DownloadRequest request, long id, long total, long speed) {
    }
}
