package app.editor.host;

import android.widget.FrameLayout;

/**
 * What SnapshotGenerator reads from the screen it grabs frames for: the play position, the
 * preview layout, the trimmed range and the duration, all in ms.
 */
public interface SnapshotHost {
    int getPositionMs(boolean isForwardConvert);

    FrameLayout getVideoLayout();

    int[] getTrimRange();

    int getDuration();
}
