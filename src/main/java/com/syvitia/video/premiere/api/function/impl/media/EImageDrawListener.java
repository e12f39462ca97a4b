/*
 * Callback that returns the bitmap to draw for a given long value.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import android.graphics.Bitmap;

public interface EImageDrawListener {
    Bitmap onDrawFrame(long animal);
}
