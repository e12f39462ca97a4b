/*
 * Wraps a native pointer that nativeDestructor frees during finalization, before the superclass
 * finalizer runs.
 */
package com.alvaza.models;

public class DrawFilter {
    public long nativePtr;

    @Override
    public void finalize() throws Throwable {
        try {
            nativeDestructor(nativePtr);
        }
        finally {
            super.finalize();
        }

    }

    private static native void nativeDestructor(long ptr);
}
