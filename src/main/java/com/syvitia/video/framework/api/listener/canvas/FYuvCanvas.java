/*
 * Target that accepts one YUV frame as bytes, together with its width and height.
 */
package com.syvitia.video.framework.api.listener.canvas;

public interface FYuvCanvas {
    public void drawYuv(final byte[] yuv, int w, int h);
}
