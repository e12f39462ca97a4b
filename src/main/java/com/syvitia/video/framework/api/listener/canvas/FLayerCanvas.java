/*
 * Canvas for drawing layers, with save and restore of its state.
 */
package com.syvitia.video.framework.api.listener.canvas;

import com.syvitia.video.framework.api.layer.FLayer;

public interface FLayerCanvas {


    void drawLayer(FLayer layer);

    void save();

    void restore();
}
