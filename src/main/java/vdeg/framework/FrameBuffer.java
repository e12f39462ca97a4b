/*
 * Wraps an OpenGL ES 2.0 offscreen render target. allocate creates a framebuffer with a 16-bit
 * depth renderbuffer and an RGBA texture as its colour attachment, both width by height, then
 * restores the bindings that were current before the call. bind makes it the draw target, and
 * getTexture exposes the colour texture so it can be sampled later. release deletes all three
 * objects and zeroes their handles; allocate calls it first, so allocating again replaces the
 * earlier objects. Every call needs a current GL context on the calling thread.
 */
package vdeg.framework;

import android.opengl.GLES20;

public class FrameBuffer {

    private int width;

    private int height;

    private int framebuffer;

    private int renderbuffer;

    private int texture;

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public void allocate(int width, int height) {

        int[] outParams = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, outParams, 0);
        // Both sizes are checked against the device limits before release runs, so an oversized
        // request throws and leaves any existing objects intact.
        if (width > outParams[0] || height > outParams[0]) {
            throw new IllegalArgumentException("GL_MAX_TEXTURE_SIZE " + outParams[0]);
        }

        GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, outParams, 0);
        if (width > outParams[0] || height > outParams[0]) {
            throw new IllegalArgumentException("GL_MAX_RENDERBUFFER_SIZE " + outParams[0]);
        }

        // The caller's current bindings are saved here so that a successful allocate leaves the
        // framebuffer, renderbuffer and 2D texture bindings as it found them.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, outParams, 0);
        int defaultFramebuffer = outParams[0];

        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, outParams, 0);
        int defaultRenderBuffer = outParams[0];

        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, outParams, 0);
        int defaultTexture = outParams[0];

        // Frees objects from an earlier allocation. GL ignores name 0 in delete calls, so this
        // does nothing on first use.
        release();
        try {
            this.width = width;
            this.height = height;

            GLES20.glGenFramebuffers(1, outParams, 0);
            framebuffer = outParams[0];
            bind();

            GLES20.glGenRenderbuffers(1, outParams, 0);
            renderbuffer = outParams[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);

            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                    width, height);

            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);

            GLES20.glGenTextures(1, outParams, 0);
            texture = outParams[0];

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GlTextureUtils.setTextureParams(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR,
                    GLES20.GL_NEAREST);

            // Passing null data reserves texture storage without uploading any pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);

            // Completeness is checked only after both attachments are set. Any runtime failure in
            // this block releases the partly built objects before rethrowing.
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("Failed to initialize framebuffer object " + status);
            }
        } catch (RuntimeException ex) {
            release();
            throw ex;
        }

        // restore
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFramebuffer);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, defaultRenderBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, defaultTexture);
    }

    public int getHeight() {
        return height;
    }

    public int getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Deletes the texture, then the renderbuffer, then the framebuffer, zeroing each handle. A
     * second call, or a call before allocate, therefore only deletes name 0. Width and height keep
     * their last values.
     */
    public void release() {
        int[] i = new int[1];
        i[0] = texture;
        GLES20.glDeleteTextures(1, i, 0);
        texture = 0;

        i[0] = renderbuffer;
        GLES20.glDeleteRenderbuffers(1, i, 0);
        renderbuffer = 0;

        i[0] = framebuffer;
        GLES20.glDeleteFramebuffers(1, i, 0);
        framebuffer = 0;
    }
}
