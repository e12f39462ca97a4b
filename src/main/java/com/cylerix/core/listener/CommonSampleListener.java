/*
 * Implements all four CommonListener callbacks as empty bodies, so a subclass overrides only the
 * events it needs.
 */
package com.cylerix.core.listener;

/**
 * Empty implementation of common listener
 */
public class CommonSampleListener implements CommonListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int code, String msg) {

    }
}
