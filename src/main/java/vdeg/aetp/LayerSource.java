/*
 * Common shape for layer wrappers: getLayer exposes the framework layer, and draw puts that layer
 * on a layer canvas.
 */
package vdeg.aetp;

import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;

public interface LayerSource {
    FLayer getLayer();

    void draw(FLayerCanvas canvas);
}
