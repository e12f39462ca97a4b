/*
 * Gives a video decoder an output Surface backed by an external texture and redraws each decoded
 * frame with rotation, flipping and fill scaling. onFrameAvailable signals a frame, and
 * updateTexImage waits for it and latches it with its transform. drawFrame draws the frame into
 * offscreen, passes that through renderTarget into screen, then draws screen to framebuffer 0 with
 * frameOutput. Call setViewSize, setVideoSize and updateMatrices before drawFrame.
 */
package vdeg.framework;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.syvitia.video.framework.composer.mp4compose.FillMode;
import com.syvitia.video.framework.composer.mp4compose.FillModeCustomItem;
import com.syvitia.video.framework.composer.mp4compose.Rotation;

public class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "DecoderSurface";
    private static final boolean DEBUG = false;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTextureHolder surfaceTexture;
    private Surface surface;
    private Object frameLock = new Object();
    /**
     * Set by onFrameAvailable and cleared by updateTexImage under frameLock; a second frame
     * arriving before the first is consumed makes onFrameAvailable throw.
     */
    private boolean frameAvailable;

    private float[] mvpMatrix = new float[16];
    private float[] projMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    /**
     * Refilled from the SurfaceTexture on each latch and passed to the drawer as the
     * texture-coordinate transform.
     */
    private float[] texMatrix = new float[16];

    private Rotation rotation = Rotation.NORMAL;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private boolean flipY = false;
    private boolean flipX = false;
    private int textureId;
    private FrameBuffer offscreen;
    private FrameBuffer screen;
    private TextureDrawer textureDrawer;
    private Size viewSize;
    private Size videoSize;
    private ShaderProgram renderTarget;
    private ShaderProgram frameOutput;

    private FillModeCustomItem customFill;
    private final Logger logger;

    public DecoderSurface(@NonNull ShaderProgram renderTarget, @NonNull Logger logger) {
        this.renderTarget = renderTarget;
        this.logger = logger;
        init();
    }

    /**
     * Runs from the constructor, so a GL context must already be current; creates both programs,
     * the external texture and the Surface the decoder writes into.
     */
    private void init() {
        renderTarget.create();
        screen = new FrameBuffer();
        frameOutput = new ShaderProgram();
        frameOutput.create();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        surfaceTexture = new SurfaceTextureHolder(textureId);
        surfaceTexture.setFrameListener(this);
        surface = new Surface(surfaceTexture.getTexture());

        GLES20.glBindTexture(surfaceTexture.getTextureTarget(), textureId);
        // Applies GL_LINEAR and GL_NEAREST filtering on the target the holder reports, not an
        // assumed 2D target.
        GlTextureUtils.setTextureParams(surfaceTexture.getTextureTarget(), GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        textureDrawer = new TextureDrawer(surfaceTexture.getTextureTarget());
        textureDrawer.init();
        offscreen = new FrameBuffer();
        // Puts the eye at z = 5 looking at the origin with +Y up, so the quad at z = 0 lies on the
        // near plane set in updateMatrices.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 5f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textures, 0);
    }

    /**
     * Blocks up to 10 seconds for onFrameAvailable, throwing RuntimeException on timeout or
     * interrupt, clears the flag, and then, outside the lock, latches the frame and copies its
     * transform into texMatrix.
     */
    public void updateTexImage() {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(10 * 1000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            frameAvailable = false;
        }

        // Latch the data.
        surfaceTexture.updateTexImage();
        surfaceTexture.copyTransformMatrix(texMatrix);
    }

    public void setViewSize(Size viewSize) {
        this.viewSize = viewSize;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setCustomFill(FillModeCustomItem customFill) {
        this.customFill = customFill;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    /**
     * setViewSize must be called first. All buffers are sized to the view, not the video.
     */
    public void updateMatrices() {
        int width = viewSize.getWidth();
        int height = viewSize.getHeight();
        screen.allocate(width, height);

        frameOutput.onSurfaceChanged(width, height);

        offscreen.allocate(width, height);
        textureDrawer.setSize(width, height);
        // With near 5 and half-width 1, a quad corner at x = 1 and z = 0 is 5 units from the eye
        // and lands at clip x = 1, so an unscaled quad fills the viewport exactly.
        Matrix.frustumM(projMatrix, 0, -1, 1, -1, 1, 5, 7);
        Matrix.setIdentityM(modelMatrix, 0);

        if (renderTarget != null) {
            renderTarget.onSurfaceChanged(width, height);
        }
    }

    public void setVideoSize(Size videoSize) {
        this.videoSize = videoSize;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void drawFrame() {
        // With renderTarget set, the video goes into offscreen cleared to its background color and
        // renderTarget then draws into screen; without it, the video goes straight into screen
        // with the current clear color.
        screen.bind();
        GLES20.glViewport(0, 0, screen.getWidth(), screen.getHeight());
        if (renderTarget != null) {
            offscreen.bind();
            GLES20.glViewport(0, 0, offscreen.getWidth(), offscreen.getHeight());
            float[] bgColor = renderTarget.getBackgroundColor();
            GLES20.glClearColor(
                    bgColor[0], bgColor[1], bgColor[2], bgColor[3]
            );
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Builds projection times view times model; the later scaleM and rotateM post-multiply, so
        // each vertex is rotated first, then scaled, then viewed and projected.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, mvpMatrix, 0);

        float flipXValue = flipX ? -1f : 1f;
        float flipYValue = flipY ? -1f : 1f;
        switch (fillMode) {
            case PRESERVE_ASPECT_FIT: {
                // Fit and crop scales depend on the rotation angle and on both sizes, so videoSize
                // must be set; the rotation is negated about z.
                float[] scale = FillMode.getScaleAspectFit(rotation.getRotation(), viewSize.getWidth(), viewSize.getHeight(), videoSize.getWidth(), videoSize.getHeight());
                Matrix.scaleM(mvpMatrix, 0, scale[0] * flipXValue, scale[1] * flipYValue, 1f);
                if (rotation != Rotation.NORMAL) {
                    Matrix.rotateM(mvpMatrix, 0, -rotation.getRotation(), 0.0f, 0.0f, 1.0f);
                }
                break;
            }
            case PRESERVE_ASPECT_CROP: {
                float[] scale = FillMode.getScaleAspectCrop(rotation.getRotation(), viewSize.getWidth(), viewSize.getHeight(), videoSize.getWidth(), videoSize.getHeight());
                Matrix.scaleM(mvpMatrix, 0, scale[0] * flipXValue, scale[1] * flipYValue, 1f);
                if (rotation != Rotation.NORMAL) {
                    Matrix.rotateM(mvpMatrix, 0, -rotation.getRotation(), 0.0f, 0.0f, 1.0f);
                }
                break;
            }
            case CUSTOM: {
                if (customFill != null) {
                    // The translation precedes scale and rotation in matrix order, so the offset
                    // is not scaled; Y is negated.
                    Matrix.translateM(mvpMatrix, 0, customFill.getTranslateX(), -customFill.getTranslateY(), 0f);
                    float[] scale = FillMode.getScaleAspectCrop(rotation.getRotation(), viewSize.getWidth(), viewSize.getHeight(), videoSize.getWidth(), videoSize.getHeight());
                    // At 0 or 180 degrees the crop scale is multiplied by customFill's scale; at
                    // any other angle X also gets videoHeight over videoWidth and Y gets
                    // videoWidth over videoHeight. With a null customFill no scale or rotation is
                    // applied.
                    if (customFill.getRotate() == 0f || customFill.getRotate() == 180f) {
                        Matrix.scaleM(mvpMatrix, 0, customFill.getScale() * scale[0] * flipXValue, customFill.getScale() * scale[1] * flipYValue, 1f);
                    } else {
                        Matrix.scaleM(mvpMatrix, 0, customFill.getScale() * scale[0] * (1f / customFill.getVideoWidth() * customFill.getVideoHeight()) * flipXValue, customFill.getScale() * scale[1] * (customFill.getVideoWidth() / customFill.getVideoHeight()) * flipYValue, 1f);
                    }
                    Matrix.rotateM(mvpMatrix, 0, -(rotation.getRotation() + customFill.getRotate()), 0.0f, 0.0f, 1.0f);
                }
            }
        }
        textureDrawer.draw(textureId, mvpMatrix, texMatrix, 1f);

        if (renderTarget != null) {
            screen.bind();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            renderTarget.drawFrame(offscreen.getTexture(), screen);
        }
        // Unbinds to framebuffer 0, clears color and depth, and draws the screen texture with
        // frameOutput, passing null as the target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screen.getWidth(), screen.getHeight());

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        frameOutput.drawFrame(screen.getTexture(), null);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Releases the Surface, the SurfaceTexture and renderTarget and nulls them.
     */
    public void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        surface.release();
        surfaceTexture.release();
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        renderTarget.release();
        renderTarget = null;
        surface = null;
        surfaceTexture = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        logger.logWarning(TAG, "new frame available");
        synchronized (frameLock) {
            if (frameAvailable) {
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }
}
