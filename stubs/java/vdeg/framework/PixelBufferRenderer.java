package vdeg.framework;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the engine's off-screen EGL pbuffer renderer (an EGL context with a width x height
 * pbuffer surface that a renderer draws into), which Robolectric cannot create. Drawing a frame
 * hands it to the renderer with no GL surface.
 */
public class PixelBufferRenderer {

    private GLSurfaceView.Renderer renderer;

    public PixelBufferRenderer(int width, int height) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void drawFrame() {
        renderer.onDrawFrame(null);
    }

    public void release() {
    }
}
