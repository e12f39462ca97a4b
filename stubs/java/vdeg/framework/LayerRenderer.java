package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.syvitia.video.framework.api.layer.FCanvasLayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the engine's off-screen layer renderer (it draws a canvas layer through its GL
 * shaders into the current pbuffer and reads the pixels back), which Robolectric cannot run. A drawn
 * frame is the layer's canvas frame at time 0, with the shaders not applied.
 */
public class LayerRenderer implements GLSurfaceView.Renderer {

    private final FCanvasLayer layer;
    private Bitmap bitmap;

    public LayerRenderer(FCanvasLayer layer, Context context) {
        this.layer = layer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        bitmap = layer.getCanvasDrawer().getSnapshot(0, 0, 0);
    }
}
