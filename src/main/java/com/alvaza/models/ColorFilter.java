/*
 * Wraps a native filter pointer that destroyFilter releases once the object is finalized.
 */
package com.alvaza.models;

public class ColorFilter {
    public long nativePtr;

    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            destroyFilter(nativePtr);
        }
    }

    public static native void destroyFilter(long ptr);
}
