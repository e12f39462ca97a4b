package com.cylerix.core.model;

/**
 * Wraps an exception that was caught and handled, so that its report tells it apart from a crash.
 */
public class CatchedException extends Exception {
    public CatchedException(Throwable cause) {
        super(cause);
    }
}
