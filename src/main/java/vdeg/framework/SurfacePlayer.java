package vdeg.framework;

import android.view.Surface;

/**
 * A player that draws its video into a surface and reports each frame.
 */
public interface SurfacePlayer extends PlayerExtension {
    void setSurface(Surface surface);

    FrameCallback getFrameCallback();

    void setFrameCallback(FrameCallback callback);
}
