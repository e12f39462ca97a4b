package vdeg.framework;

/**
 * Stand-in for the engine's off-screen EGL pbuffer renderer (an EGL context with a width x height
 * pbuffer surface), which Robolectric cannot create. It holds the size and has nothing to free.
 */
public class PixelBufferRenderer {

    private final int width;
    private final int height;

    public PixelBufferRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() {
    }
}
