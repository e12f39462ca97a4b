/*
 * Drawing surface that exposes an Android Canvas and a call for drawing a bitmap.
 */
package com.syvitia.video.framework.api.listener.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface FCanvas {

    Canvas getAndroidCanvas();

    void drawBitmap(final Bitmap texture);

}
