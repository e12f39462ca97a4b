/*
 * Returns a throwable's message, or empty text when it is null.
 */
package com.cylerix.core.utils;

public class MLogHelper {
    public static String safeMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.getMessage();
    }
}
