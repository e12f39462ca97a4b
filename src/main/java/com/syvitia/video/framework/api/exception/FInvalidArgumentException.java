/*
 * Checked exception for rejected arguments, thrown by FImageLayer for a null path or an image with
 * no size; its constructors only forward to Exception.
 */
package com.syvitia.video.framework.api.exception;

/**
 * 非法参数的异常类
 */
public class FInvalidArgumentException extends Exception {

    public FInvalidArgumentException() { }

    public FInvalidArgumentException(String message) {
        super(message);
    }

    public FInvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public FInvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
