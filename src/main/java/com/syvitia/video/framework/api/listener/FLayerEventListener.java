/*
 * Lifecycle callbacks for a layer: init, size change, a per-frame draw with a time, and release.
 */
package com.syvitia.video.framework.api.listener;

import android.content.Context;

public interface FLayerEventListener {
    void onInit(Context context);

    void onSizeChange(final int width, final int height);

    void onDrawFrame(long time);

    void onRelease();
}
