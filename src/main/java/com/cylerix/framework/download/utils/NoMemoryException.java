/*
 * Extends DownloadException, so handlers that catch DownloadException catch it too.
 */
package com.cylerix.framework.download.utils;

public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String message) {
        super(message);
    }
}
