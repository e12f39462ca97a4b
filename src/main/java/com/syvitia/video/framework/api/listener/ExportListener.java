/*
 * Callbacks for an export job: start, progress as a count out of a total, and an end with a result
 * code.
 */
package com.syvitia.video.framework.api.listener;

public interface ExportListener {
    final static int END_SUCCESS = 0;
    final static int END_FAILURE = 1;
    //合成开始回调
    public void onExportStart();

    //合成进度回调
    public void onExporting(int count, int totalcount);

    //合成结束回调
    public void onExportEnd(int result, int what, String message);
}
