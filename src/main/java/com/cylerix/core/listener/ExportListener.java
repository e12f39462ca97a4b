package com.cylerix.core.listener;

/**
 * The export video state listener
 */
public interface ExportListener {

    /**
     * On start call.
     */
    void onExportStart();

    /**
     * On progress.
     *
     * @param progress  the progress
     * @param totalTime the total time
     */
    void onExporting(int progress, int totalTime);

    /**
     * On export end.
     *
     * @param errCode        the err code
     * @param renderRealRate the render real rate
     * @param ErrorStr       the error string
     */
    void onExportEnd(int errCode, int renderRealRate, String ErrorStr);
}
