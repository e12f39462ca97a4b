/*
 * A GlRenderer that also takes a FrameCallback, which receives an FYuvCanvas and a clock value in
 * milliseconds.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.canvas.FYuvCanvas;

public interface YuvFrameSource extends GlRenderer {

  void setFrameCallback(FrameCallback callback);

  interface FrameCallback {
    void onFrame(FYuvCanvas canvas, long clockMs);
  }
}
