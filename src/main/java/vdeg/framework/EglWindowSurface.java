/*
 * Sets up EGL on the default display with an RGB888 OpenGL ES 2.0 context and a window surface on
 * a given Android Surface, so GL output reaches that Surface. The constructor does all setup and
 * throws a RuntimeException at any failed step. Callers then call makeCurrent before GL work,
 * setPresentationTime before each swapBuffers to stamp the frame, and release at the end.
 */
package vdeg.framework;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.Objects;

public class EglWindowSurface {
    private static final int DEFAULT_RECORDABLE = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    /**
     * The Surface is required and is owned from here on: release also releases it.
     */
    public EglWindowSurface(Surface surface, EGLContext eglContext) {
        Objects.requireNonNull(surface);
        this.surface = surface;
        initEgl(eglContext);
    }

    private void initEgl(EGLContext eglContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // neither is read afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                DEFAULT_RECORDABLE, 1,
                EGL14.EGL_NONE
        };

        // Configure EGL for recordable and OpenGL ES 2.0.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one matching config is requested, and configs[0] is used for both the context and
        // the window surface so the two agree.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        // Configure context for OpenGL ES 2.0.
        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // A null eglContext becomes EGL_NO_CONTEXT, giving an unshared context; otherwise GL
        // objects are shared with the given context.
        context = EGL14.eglCreateContext(display, configs[0], eglContext == null ? EGL14.EGL_NO_CONTEXT : eglContext,
                attrib_list, 0);
        checkEglError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("null context");
        }

        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };

        // Create a window surface, and attach it to the Surface we received.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * eglGetError returns and clears the calling thread's last error, so it is read right after
     * each create call it guards.
     */
    private static void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }


    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Stamps, in nanoseconds, the frame that the next swapBuffers submits.
     */
    public void setPresentationTime(long presentationTimeNs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeNs);
    }

    /**
     * Destroys the surface and context before releasing the thread and terminating the display,
     * then releases the constructor's Surface and resets every handle to its empty value.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        surface.release();
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(display, eglSurface);
    }
}
