package com.syvitia.video.framework.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide ids for layers and shaders, starting at 1.
 */
public class IdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int nextId() {
        return NEXT.getAndIncrement();
    }
}
