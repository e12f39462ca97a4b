/*
 * Receives export dialog events: export with bitrate and fps, resolution codes, path, GIF picker,
 * trim, cancel and dismissal.
 */
package app.export.resolution;

public interface ExportCallback {
    boolean isExporting();

    boolean isGifEnabled();

    void onExport(float bitrate, int fps);

    void onResolutionChanged(int mode);

    void onPathSelected(String path);

    void openGifPicker();

    void onCancel();

    void onTrim(long trimIn, int duration);

    void onDismissed();
}
