/*
 * Checked exception for rejected arguments, such as an effect resource path that fails to load;
 * its four constructors mirror those of Exception.
 */
package com.syvitia.video.premiere.api.exception;

public class EInvalidArgumentException extends Exception {
    public EInvalidArgumentException() {
        super();
    }

    public EInvalidArgumentException(String message) {
        super(message);
    }

    public EInvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public EInvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
