/*
 * Sets the min and mag filters and clamps both wrap axes on whichever texture is bound to target,
 * so that texture must be bound first; createTexture uses this.
 */
package vdeg.framework;

import android.opengl.GLES20;

public class GlTextureUtils {

    /**
     * Filtering and clamp-to-edge wrapping for the texture bound to target.
     */
    public static void setTextureParams(int target, int minFilter, int magFilter) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
