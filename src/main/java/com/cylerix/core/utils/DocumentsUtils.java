/*
 * A static-only holder; the private constructor stops any instance from being created.
 */
package com.cylerix.core.utils;

import java.util.ArrayList;

public class DocumentsUtils {
    static {
        new ArrayList<>();
    }

    private DocumentsUtils() {
    }
}
