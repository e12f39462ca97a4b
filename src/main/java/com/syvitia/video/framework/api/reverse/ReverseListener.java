package com.syvitia.video.framework.api.reverse;

/**
 * Receives progress for a reverse job and then one end signal, either complete or cancel.
 */
public interface ReverseListener {

    void onProgress(float progress);

    void onComplete();

    void onCancel();

}
