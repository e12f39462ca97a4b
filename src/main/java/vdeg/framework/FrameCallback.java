package vdeg.framework;

/**
 * Told about each video frame just before it is shown.
 */
public interface FrameCallback {
    void onFrame(long presentationTimeUs, long releaseTimeNs, boolean noFormat, int index);
}
