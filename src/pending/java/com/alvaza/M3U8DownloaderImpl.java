/*
 * Wraps a native M3U8 playlist downloader. The constructor creates a native context and stores its
 * handle, and each public method forwards to a static native counterpart with that handle.
 * finalize releases the context once. Progress comes back through the static notifyFromNative,
 * which receives the WeakReference given to nativeInit, so the native side holds no strong
 * reference to this object.
 */
package com.alvaza;

import java.lang.ref.WeakReference;

public class M3U8DownloaderImpl implements AlvaZaHelper.M3U8Downloader {


    /**
     * Opaque handle returned by nativeInit. It is set to zero once finalize has released it, so a
     * second finalize does nothing.
     */
    private long m_lNativeContext;

    private static native long nativeInit(Object weakThis);

    private static native void nativeFinalize(long id);

    private AlvaZaHelper.DownloadListener downloadListener;

    /**
     * Native progress entry point, where weakThiz must be the WeakReference passed to nativeInit.
     * If the reference has been cleared or no listener is registered, the update is dropped.
     */
    public static void notifyFromNative(Object weakThiz, int percent) {
        WeakReference mWeakRef = (WeakReference) weakThiz;
        M3U8DownloaderImpl thiz = mWeakRef != null ? (M3U8DownloaderImpl) mWeakRef.get() : null;
        AlvaZaHelper.DownloadListener listener = thiz != null ? thiz.downloadListener : null;
        if (listener != null) {
            listener.onDownload(percent);
        }
    }


    public M3U8DownloaderImpl() {
         // Passing a WeakReference instead of this lets the object be collected, and so finalized,
         // while the native context still exists.
         m_lNativeContext = nativeInit(new WeakReference(this));
    }

    @Override
    public void setOnDownloadListener(AlvaZaHelper.DownloadListener listener) {
        this.downloadListener = listener;
    }

    private static native boolean OpenM3U8(long id, String m3u8Url);

    private static native void CloseM3U8(long id);

    private static native void StopDownload(long id);

    private static native boolean IsOpened(long id);

    private static native boolean PlaylistEof(long id);

    private static native double Duration(long id, int ntype);

    private static native boolean StartDownload(long id, String outputDir, double dStartTime, double dEndTime);


    @Override
    public boolean OpenM3U8(String m3u8Path) {
        return OpenM3U8(m_lNativeContext, m3u8Path);
    }

    @Override
    public void CloseM3U8() {
        CloseM3U8(m_lNativeContext);
    }

    @Override
    public void StopDownload() {
        StopDownload(m_lNativeContext);
    }

    @Override
    public boolean IsOpened() {
        return IsOpened(m_lNativeContext);
    }

    @Override
    public boolean PlaylistEof() {
        return PlaylistEof(m_lNativeContext);
    }

    @Override
    public double Duration(int ntype) {
        return Duration(m_lNativeContext, ntype);
    }

    @Override
    public boolean StartDownload(String outputDir, double dStartTime, double dEndTime) {
        return StartDownload(m_lNativeContext, outputDir, dStartTime, dEndTime);
    }


    /**
     * Zeroing the handle after nativeFinalize prevents the context from being released twice, and
     * super.finalize runs even if the native call throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (m_lNativeContext != 0) {
                nativeFinalize(m_lNativeContext);
                m_lNativeContext = 0;
            }
        } finally {
            super.finalize();
        }
    }

}
