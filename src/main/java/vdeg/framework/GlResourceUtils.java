/*
 * Thin GL wrappers. Each generate call returns a one-element id array that the matching delete
 * call takes back, and the delete calls ignore null. Every call needs a current GL context on the
 * calling thread, and blitFramebuffer also needs OpenGL ES 3.0.
 */
package vdeg.framework;

import android.opengl.GLES20;
import android.opengl.GLES30;

/**
 * Creation, binding and deletion of framebuffers, renderbuffers and textures (one each).
 */
public class GlResourceUtils {

    public static int[] generateFramebuffers() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids;
    }

    public static int[] generateRenderbuffers() {
        int[] ids = new int[1];
        GLES20.glGenRenderbuffers(1, ids, 0);
        return ids;
    }

    /**
     * An RGBA texture of the given size with no pixels yet.
     */
    public static int[] createTexture(int width, int height) {
        // Storage is allocated with null pixels, so its contents are undefined until drawn into or
        // uploaded. The texture is unbound before returning, leaving GL_TEXTURE_2D on the active
        // unit bound to 0.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GlTextureUtils.setTextureParams(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids;
    }

    public static void bindFramebuffer(int id) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id);
    }

    public static void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void bindRenderbuffer(int id) {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, id);
    }

    public static void unbindRenderbuffer() {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

    /**
     * Resolves the (multisampled) source framebuffer into the destination one.
     */
    public static void blitFramebuffer(int source, int destination, int width, int height) {
        // Copies only the colour buffer over an equal rectangle at both ends, so nothing is
        // scaled.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, source);
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, destination);
        GLES30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        // Both targets are reset to 0 rather than to what was bound before, so a caller still
        // drawing into a framebuffer must bind it again.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
    }

    public static void deleteFramebuffers(int[] ids) {
        if (ids != null) {
            GLES20.glDeleteFramebuffers(ids.length, ids, 0);
        }
    }

    public static void deleteRenderbuffers(int[] ids) {
        if (ids != null) {
            GLES20.glDeleteRenderbuffers(ids.length, ids, 0);
        }
    }

    public static void deleteTextures(int[] ids) {
        if (ids != null) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
    }
}
