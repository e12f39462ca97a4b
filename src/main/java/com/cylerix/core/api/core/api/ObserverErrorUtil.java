package com.cylerix.core.api.core.api;

import retrofit2.HttpException;

/**
 * Turns a failed request into the result code that callbacks receive: the HTTP status for an
 * HTTP error, -65534 (network error) for anything else.
 */
public class ObserverErrorUtil {
    public static final int NETWORK_ERROR = -65534;

    public static int getErrCode(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return ((HttpException) throwable).code();
        }
        return NETWORK_ERROR;
    }
}
