/*
 * Wraps a SurfaceTexture bound to an OES texture so a native library can pull decoded frames
 * through it. The native side keeps a weak reference to this object and calls postEventFromNative
 * with an event code. The codes latch a frame, hand out the Surface or the SurfaceTexture, free
 * the Surface, resize the buffer, or release everything. Frame callbacks set frameAvailable under
 * frameLock. updateTexImage waits on that lock, latches the frame and sends the transform matrix
 * to native code.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.alvaza.internal.editor.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 自定义SurfaceTexture的OES外接纹理
 */
@SuppressWarnings("unused")
public final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener, TextureHolder {

    private static final String TAG = "AlvaZa(RendererTex)";
    private final Object frameLock = new Object();
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int width, height;


    private long m_lNativeContext; //DON'T modify. This variable is reserved for the native library.

    private boolean frameAvailable;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private float[] transformMatrix;

    @SuppressWarnings("JniMissingFunction")
    public static native void native_init();

    private native void native_setup(Object refSelfThis);

    private native void native_release();

    private native void native_finalize();

    private native void native_setTransformMatrix(float[] tf);


    @SuppressWarnings("WeakerAccess")
    public ExSurfaceTexture(int texName) {
        initNative();
        transformMatrix = new float[16];
        Arrays.fill(transformMatrix, 1.0f);
        textureId = texName;
        surfaceTexture = new SurfaceTexture(texName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceTexture.setOnFrameAvailableListener(this, HandlerProvider.getInstance().getHandler());
        } else {
            surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    /**
     * Entry point for native callbacks. It does nothing once the object has been collected. Code 1
     * returns Boolean.TRUE only if a frame was latched within arg1 ms. Code 5 ignores sizes that
     * are not positive.
     */
    private static Object postEventFromNative(Object i, int what,
                                              int arg1, int arg2, Object obj) {
        final ExSurfaceTexture c = (ExSurfaceTexture) ((WeakReference) i).get();
        if (c == null) {
            return null;
        }
        if (what == 1) {
            if (c.updateTexImage(arg1)) {
                return Boolean.TRUE;
            }
            return null;
        }
        if (what == 2) {
            return c.getSurface();
        }
        if (what == 3) {
            if (c.surface != null) {
                c.surface.release();
                c.surface = null;
            }
        } else if (what == 4) {
            c.release();
        } else if (what == 5 && arg1 > 0 && arg2 > 0) {
            c.setDefaultSize(arg1, arg2);
        } else if (what == 6) {
            return c.getSurfaceTexture();
        }
        return null;
    }

    /**
     * Resizes the buffer only when the size changes, so repeated code 5 events with the same size
     * cost nothing.
     */
    private void setDefaultSize(int w, int h) {
        if (width != w || height != h) {
            surfaceTexture.setDefaultBufferSize(w, h);
            width = w;
            height = h;
        }
    }


    /**
     * A timeout of 0 or less does not wait: it returns false right away if no frame is pending. An
     * interrupt also returns false.
     */
    private boolean updateTexImage(int timeout) {
        System.currentTimeMillis();
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    if (timeout > 0) {
                        frameLock.wait(timeout);
                    }
                    if (!frameAvailable) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    Logger.e(TAG, "updateTexImage called," + ie.toString());
                    return false;
                }
            }
            // The flag is cleared before latching, so a frame arriving during the update is kept
            // for the next call. Latch errors are only printed, and true is still returned.
            frameAvailable = false;
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                native_setTransformMatrix(transformMatrix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }


    private void initNative() {
        native_setup(new WeakReference<ExSurfaceTexture>(this));
    }

    /**
     * Release the SurfaceTexture as well as Surface.
     */
    public void release() {
        // The Surface is released before its SurfaceTexture. The native side is released only if
        // it holds a context.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(m_lNativeContext!=0){
            native_release();
        }

        transformMatrix = null;
        frameListener = null;
    }

    /**
     * @return Use SurfaceTexture
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // If the flag is still set, the previous frame was never latched, and a warning is logged.
        // notifyAll wakes a waiting updateTexImage.
        synchronized (frameLock) {
            if (frameListener != null) {
                frameListener.onFrameAvailable(surfaceTexture);
            }
            if (frameAvailable) {
                Logger.w(TAG, " frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * @return Use Surface
     */
    public Surface getSurface() {
        // Created lazily and reused until native event 3 or release frees it.
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

}
