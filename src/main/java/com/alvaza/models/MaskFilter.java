package com.alvaza.models;

/**
 * 原生库MaskFilter
 *
 * @hide
 */
public class MaskFilter {

    /**
     * 原生对象指针
     */
    public long nativePtr;

    /**
     * Frees the native object when the garbage collector reclaims this wrapper.
     */
    @Override
    public void finalize() throws Throwable {
        nativeDestructor(nativePtr);
    }

    /**
     * @param nativePtr nativePtr
     * @hide
     */
    private static native void nativeDestructor(long nativePtr);
}
