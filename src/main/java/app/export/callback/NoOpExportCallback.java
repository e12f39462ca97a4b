/*
 * Implements every ExportCallback method with a fixed answer and no side effects, for use wherever
 * an ExportCallback is required but nothing should happen. Setters and lifecycle calls do nothing.
 * Queries return zero, false, true or null, and no result depends on the arguments or on earlier
 * calls.
 */
package app.export.callback;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.Scene;

import java.util.List;

import app.export.ExportHandler;
import app.export.resolution.ExportSettingDialog;

public class NoOpExportCallback implements ExportCallback {
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setQuality(int scaleLevel) {}

    @Override
    public float getScale(int position) {
        return 0;
    }

    @Override
    public void reset() {}

    @Override
    public ExportConfiguration getExportConfig(int position) {
        return null;
    }

    @Override
    public String getPath(int position) {
        return "";
    }

    @Override
    public void selectItem(int position) {}

    @Override
    public float getDuration() {
        return 0;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void cancel() {}

    @Override
    public int prepareExport(VirtualVideo virtualVideo, float minimumDuration, float maxDuration, Size previewSize) {
        return 0;
    }

    @Override
    public void setMuted(boolean mute) {}

    @Override
    public void setSaveOnly(boolean saveOnly) {}

    @Override
    public Size getSize(int position) {
        return null;
    }

    @Override
    public long getTime(int position) {
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {}

    @Override
    public boolean isSelected(int position) {
        return false;
    }

    @Override
    public void pause() {}

    @Override
    public String getName(int position) {
        return null;
    }

    @Override
    public void setFlags(boolean disableFace, boolean submit) {}

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public void setVisible(boolean visible) {}

    @Override
    public void onDismiss() {}

    @Override
    public void onStop() {}

    @Override
    public void startExportTask(VirtualVideo virtualVideo, boolean autoCancel, boolean tempFile, Size previewSize, ExportHandler.ExportReadyCallback callback) {}

    @Override
    public boolean hasItem(int item) {
        return true;
    }

    @Override
    public void setTitle(String title) {}

    @Override
    public void start() {}

    @Override
    public void release() {}

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void clear() {}

    @Override
    public void removeItem(int position) {}

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean shouldShowWatermark() {
        return false;
    }

    @Override
    public ExportSettingDialog.ExportSetting getSelectedState() {
        return null;
    }

    @Override
    public int findIndex(VirtualVideo virtualVideo, int quality) {
        return 0;
    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
