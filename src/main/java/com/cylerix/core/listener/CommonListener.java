package com.cylerix.core.listener;

/**
 * Listener for common request
 */
public interface CommonListener {

    /**
     * On start
     */
    void onStart();

    /**
     * On progress.
     *
     * @param progress the progress
     */
    void onProgress(float progress);

    /**
     * On success.
     */
    void onSuccess();

    /**
     * On error.
     *
     * @param code the code
     * @param msg  the msg
     */
    void onError(int code, String msg);
}
