package vdeg.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.syvitia.video.framework.api.layer.FCompositionLayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the engine's GL preview renderer (it binds each video track of the player to a
 * SurfaceTexture and draws the composition layer tree with GLES every frame), which Robolectric
 * cannot run. It keeps the attached player and layer: textures count as ready and a frame as drawn
 * once they are attached, and the bitmap is the layer tree's frame at the player's position. While
 * attached it draws a frame every 40 ms like the GL thread, each asking the time source for the
 * position.
 */
public class CompositionRenderer implements GLSurfaceView.Renderer {

    public interface TimeSource {
        long getTime();
    }

    private final GLSurfaceView view;
    private final TimeSource timeSource;
    private FCompositionLayer layer;

    public CompositionRenderer(GLSurfaceView view, TimeSource timeSource) {
        this.view = view;
        this.timeSource = timeSource;
    }

    private java.util.Timer frames;

    public void attach(MultiTrackPlayer player, FCompositionLayer layer) {
        this.layer = layer;
        if (frames == null) {
            frames = new java.util.Timer("CompositionRenderer", true);
            frames.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    onDrawFrame(null);
                }
            }, 40, 40);
        }
    }

    private void stopFrames() {
        layer = null;
        if (frames != null) {
            frames.cancel();
            frames = null;
        }
    }

    public boolean isTexturesReady() {
        return layer != null;
    }

    public boolean isFrameRendered() {
        return layer != null;
    }

    public void scheduleRelease() {
        stopFrames();
    }

    public void reset() {
        stopFrames();
    }

    public Bitmap getBitmap() {
        if (layer == null) {
            return null;
        }
        return LayerFrames.getLayerFrame(layer, view.getContext(), timeSource.getTime(), view.getWidth(), view.getHeight());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (layer != null) {
            timeSource.getTime();
        }
    }
}
