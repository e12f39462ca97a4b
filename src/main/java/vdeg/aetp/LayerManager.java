/*
 * Keeps the layers of a composition. Media layers are stored by name, while one bitmap, one
 * clone-shader and one blend-bitmap layer sit in single slots read and written through plain
 * accessors. collectLayers scans the named layers to gather every media layer built from a given
 * media object.
 */
package vdeg.aetp;

import com.syvitia.video.framework.api.layer.FMediaLayer;
import com.syvitia.video.premiere.api.model.EMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LayerManager {
    private final HashMap<java.lang.String, MediaObjectLayer> layers;
    private BitmapLayer bitmapLayer;
    private CloneShaderLayer cloneLayer;

    private BlendBitmapLayer blendBitmapLayer;

    public LayerManager() {
        layers = new HashMap<>();
    }

    /**
     * A layer matches when it holds the same object or one whose getId compares equal with ==. The
     * list order follows HashMap iteration and is not stable between runs.
     */
    public ArrayList<FMediaLayer> collectLayers(EMediaObject mediaObject) {
        ArrayList<FMediaLayer> list = new ArrayList<>();
        for (Map.Entry<java.lang.String, MediaObjectLayer> entry : layers.entrySet()) {
            MediaObjectLayer layer = entry.getValue();
            if (mediaObject == layer.getMediaObject() || mediaObject.getId() == layer.getMediaObject().getId()) {
                list.add(layer.getMediaLayer());
            }
        }
        return list;
    }

    public BitmapLayer getBitmapLayer() {
        return bitmapLayer;
    }

    /**
     * Returns null for a name never put.
     */
    public MediaObjectLayer getLayer(java.lang.String name) {
        return layers.get(name);
    }

    /**
     * A second put under an existing name replaces the earlier layer.
     */
    public void putLayer(java.lang.String name, MediaObjectLayer layer) {
        layers.put(name, layer);
    }

    public void setBitmapLayer(BitmapLayer bitmapLayer) {
        this.bitmapLayer = bitmapLayer;
    }

    public void setCloneLayer(CloneShaderLayer cloneLayer) {
        this.cloneLayer = cloneLayer;
    }

    public void setBlendBitmapLayer(BlendBitmapLayer blendBitmapLayer) {
        this.blendBitmapLayer = blendBitmapLayer;
    }

    public CloneShaderLayer getCloneLayer() {
        return cloneLayer;
    }

    public BlendBitmapLayer getBlendBitmapLayer() {
        return blendBitmapLayer;
    }
}
