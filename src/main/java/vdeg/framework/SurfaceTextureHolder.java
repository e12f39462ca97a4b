/*
 * Wraps a SurfaceTexture built on a GL texture name and relays each frame-available callback to an
 * optional listener that can be swapped at any time. Callers latch frames with updateTexImage and
 * read the matching transform matrix.
 */
package vdeg.framework;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

public class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture texture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;

    /**
     * 在 GL 线程中调用
     */
    public SurfaceTextureHolder(int textureName) {
        texture = new SurfaceTexture(textureName);
        texture.setOnFrameAvailableListener(this);
    }

    public SurfaceTexture getTexture() {
        return texture;
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    public void copyTransformMatrix(float[] matrix) {
        // The array must hold at least 16 floats for SurfaceTexture's 4x4 matrix.
        texture.getTransformMatrix(matrix);
    }

    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void release() {
        texture.release();
    }

    /**
     * 在 GL 线程中调用
     */
    public void updateTexImage() {
        texture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Read once into a local so the null check and the call see the same listener if
        // setFrameListener runs on another thread.
        SurfaceTexture.OnFrameAvailableListener listener = frameListener;
        if (listener != null) {
            listener.onFrameAvailable(texture);
        }
    }
}
