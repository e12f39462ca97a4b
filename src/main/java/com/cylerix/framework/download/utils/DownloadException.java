/*
 * Checked exception for download failures that carries only a message.
 */
package com.cylerix.framework.download.utils;

public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    private String mExtra;

    public DownloadException(String message) {
        super(message);
    }
}
