/*
 * Checked exception for an invalid state; each of its constructors only forwards the given message
 * and cause to Exception.
 */
package com.syvitia.video.framework.api.exception;

/**
 * 无效的状态
 */
public class FInvalidStateException extends Exception {

    public FInvalidStateException() {}

    public FInvalidStateException(String message) {
        super(message);
    }

    public FInvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public FInvalidStateException(Throwable cause) {
        super(cause);
    }
}
