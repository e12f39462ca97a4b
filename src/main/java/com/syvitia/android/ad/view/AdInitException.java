package com.syvitia.android.ad.view;

/**
 * An ad slot could not be set up; errorCode says why and goes to the slot's initAdFail.
 */
public class AdInitException extends Exception {
    public int errorCode;

    public AdInitException(String message) {
        super(message);
    }
}
