/*
 * Hands out increasing int ids from one atomic counter shared across threads; the first call
 * returns 2.
 */
package com.cylerix.core.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class UUIDUtil {
    public static final AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        return counter.incrementAndGet();
    }
}
