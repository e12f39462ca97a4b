/*
 * Turns Android Canvas drawing into a GL texture on each frame. In surface mode, onPreDraw locks a
 * Surface backed by a SurfaceTexture and lets the listener draw through the FCanvas wrapper. It
 * then posts the canvas, blocks on a semaphore until onFrameAvailable signals the frame, and
 * latches it into the OES texture. In bitmap mode the listener hands over a Bitmap through
 * drawBitmap, and that Bitmap is uploaded to a 2D texture. init must run before drawing, since it
 * creates the texture id and surface objects that onPreDraw and release use.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;

import java.util.concurrent.Semaphore;

public class CanvasTextureFilter extends DefaultOffscreenRenderer implements CanvasSource {

    /**
     * Canvas listener
     */
    private CanvasListener listener;

    /**
     * FCanvas
     */
    private final FCanvas fCanvas;

    /**
     * Canvas
     */
    private Canvas canvas;

    /**
     * Bitmap
     */
    private Bitmap bitmap;

    /**
     * {@link Surface}
     */
    private Surface surface;

    /**
     * {@link SurfaceTexture}
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Use surface
     */
    private final boolean useSurface;

    /**
     * Semaphore
     */
    private final Semaphore frameSemaphore = new Semaphore(0);

    /**
     * Texture ids
     */
    private int[] textureIds;

    private final int bufferWidth;
    private final int bufferHeight;

    /**
     * A non-positive width or height falls back to 500, so (0, 720) gives a 500x720 buffer. The
     * size is only used in surface mode, where it sets the SurfaceTexture default buffer size.
     */
    public CanvasTextureFilter(boolean useSurface, int width, int height) {
        super(new DefaultVertexScript(), useSurface ? new PassthroughOesScript() : new PassThroughScript());
        this.useSurface = useSurface;
        if (width <= 0) {
            width = 500;
        }
        this.bufferWidth = width;
        if (height <= 0) {
            height = 500;
        }
        this.bufferHeight = height;
        // drawBitmap stores into the bitmap field read in bitmap mode, and getAndroidCanvas
        // returns the canvas locked in surface mode. In bitmap mode that canvas field is never
        // assigned, so it returns null.
        fCanvas = new FCanvas() {
            @Override
            public void drawBitmap(Bitmap bmp) {
                bitmap = bmp;
            }

            @Override
            public Canvas getAndroidCanvas() {
                return canvas;
            }
        };
    }

    /**
     * Each release lets one acquire in onPreDraw proceed, pairing one posted canvas with one
     * latched frame.
     */
    private void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameSemaphore.release();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        textureIds = getRenderHelper().createTextureIds(1);
        if (useSurface) {
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            surfaceTexture.setDefaultBufferSize(bufferWidth, bufferHeight);

            surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> onFrameAvailable(surfaceTexture));
            surface = new Surface(surfaceTexture);
        }
    }


    @Override
    public final void setListener(CanvasListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        if (useSurface) {
            getRenderHelper().releaseTextureOES();
        } else {
            getRenderHelper().releaseTexture2D();
        }
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ZERO);

        if (useSurface) {
            canvas = Build.VERSION.SDK_INT >= 23 ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
            // Clearing to transparent first keeps the previous frame's drawing out of the new
            // buffer.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (listener != null) {
                listener.onDraw(fCanvas, positionUs);
            }
            surface.unlockCanvasAndPost(canvas);

            // 等待新帧到达 SurfaceTexture
            try {
                // Blocks until the posted buffer has reached the SurfaceTexture; calling
                // updateTexImage earlier could latch an older frame. If the wait is interrupted,
                // the stack trace is printed and the texture is still updated.
                frameSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            surfaceTexture.updateTexImage();

            getRenderHelper().activateTextureOES(textureIds[0], 0, "inputImageTexture");
        } else {
            if (listener != null) {
                listener.onDraw(fCanvas, positionUs);
            }
            getRenderHelper().activateTexture2D(textureIds[0], 0, "inputImageTexture");

            // The last Bitmap given through drawBitmap is re-uploaded on every frame. If none was
            // given or it was recycled, the texture keeps its previous contents.
            if (bitmap != null && !bitmap.isRecycled()) {
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (getRenderHelper()==null){
            return;
        }
        if (useSurface) {
            surfaceTexture.release();
            surface.release();
        }
        getRenderHelper().deleteTextureIds(textureIds);
    }
}
