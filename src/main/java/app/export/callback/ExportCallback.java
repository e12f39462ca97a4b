/*
 * Declares the contract that export code calls through. It offers queries indexed by position over
 * a set of items (scale, path, size, time, name, selection), setters for playback and export
 * options, and lifecycle calls such as start, pause, cancel, stop and release. The interface holds
 * no state and imposes no call order; both come from the implementing class.
 */
package app.export.callback;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.Scene;

import java.util.List;

import app.export.ExportHandler;
import app.export.resolution.ExportSettingDialog;

public interface ExportCallback {
    boolean isReady();

    void setQuality(int scaleLevel);

    float getScale(int position);

    void reset();

    ExportConfiguration getExportConfig(int position);

    String getPath(int position);

    void selectItem(int position);

    float getDuration();

    boolean isCancelled();

    void cancel();

    int prepareExport(VirtualVideo virtualVideo, float minimumDuration, float maxDuration, Size previewSize);

    void setMuted(boolean mute);

    void setSaveOnly(boolean saveOnly);

    Size getSize(int position);

    long getTime(int position);

    void setLooping(boolean looping);

    boolean isSelected(int position);

    void pause();

    boolean isFinished();

    void setVisible(boolean visible);

    String getName(int position);

    void setFlags(boolean disableFace, boolean submit);

    void onDismiss();

    void onStop();

    /**
     * This method returns void, so the passed ExportHandler.ExportReadyCallback is the only
     * parameter through which it can report back to the caller.
     */
    void startExportTask(VirtualVideo virtualVideo, boolean autoCancel, boolean tempFile, Size previewSize, ExportHandler.ExportReadyCallback callback);

    boolean hasItem(int item);

    void setTitle(String title);

    void start();

    void release();

    int getCount();

    void clear();

    void removeItem(int position);

    boolean isEnabled();

    boolean shouldShowWatermark();

    ExportSettingDialog.ExportSetting getSelectedState();

    int findIndex(VirtualVideo virtualVideo, int quality);

    List<Scene> getSceneList();

    int getVideoHeight();

    int getVideoWidth();
}
