/*
 * Builds its children in the constructor, choosing the class by ty, recursing into pre-composition
 * assets and linking mattes and parents among siblings. Layer ids come from the composition's
 * shared counter in depth-first order, so a pre-composition takes its id before its own children.
 */
package com.cylerix.lottie.model.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.cylerix.lottie.LottieComposition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The root composition or a pre-composition layer. Its children are in the JSON order (first is
 * topmost) and are drawn from the last to the first; their frames are this layer's frame minus its
 * start time.
 */
public class CompositionLayer extends BaseLayer {
    private final List<BaseLayer> layers = new ArrayList<>();

    public CompositionLayer(Layer layerModel, CompositionLayer parentComposition, JSONArray layersJson,
                            LottieComposition composition, float frameOffset) {
        super(layerModel, parentComposition);
        // Offsets add up through nested pre-compositions: frameOffset 10 and st 5 give the
        // children an offset of 15.
        float childOffset = frameOffset + layerModel.startFrame;
        for (int i = 0; layersJson != null && i < layersJson.length(); i++) {
            JSONObject json = layersJson.optJSONObject(i);
            if (json == null) {
                continue;
            }
            int id = composition.nextLayerId(json.optInt("ind"));
            int type = json.optInt("ty", -1);
            BaseLayer layer;
            if (type == Layer.TYPE_PRE_COMP) {
                JSONObject asset = composition.getAsset(json.optString("refId"));
                layer = new CompositionLayer(new Layer(json, id, 0, 0, childOffset), this,
                        asset == null ? null : asset.optJSONArray("layers"), composition, childOffset);
            } else if (type == Layer.TYPE_IMAGE) {
                com.cylerix.lottie.LottieImageAsset image = composition.getImages().get(json.optString("refId"));
                layer = new ImageLayer(new Layer(json, id, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight(), childOffset), this, image);
            } else {
                // Every other ty, including a missing one (-1), becomes a SolidLayer.
                layer = new SolidLayer(new Layer(json, id, 0, 0, childOffset), this);
            }
            if (layer.layerModel.matteType > 0 && !layers.isEmpty()) {
                // The matte is the layer just before this one in the array. BaseLayer.draw draws
                // it into the mask canvas even when it is a matte source that it otherwise skips.
                layer.matteLayer = layers.get(layers.size() - 1);
            }
            layers.add(layer);
        }
        // Runs after all siblings exist, so a parent later in the array is still found. Parents
        // are looked up only among siblings, and with repeated indexes the last match wins.
        for (BaseLayer layer : layers) {
            for (BaseLayer other : layers) {
                if (layer.layerModel.parentIndex >= 0 && other.layerModel.index == layer.layerModel.parentIndex) {
                    layer.parent = other;
                }
            }
        }
    }

    public List<BaseLayer> getLayers() {
        return layers;
    }

    @Override
    int drawContent(Canvas canvas, Matrix matrix, float frame, float alpha) {
        // Example: frame 30, st 10 and sr 2 give child frame 10.
        float childFrame = (frame - layerModel.startFrame) / layerModel.timeStretch;
        int drew = 0;
        for (int i = layers.size() - 1; i >= 0; i--) {
            drew += layers.get(i).draw(canvas, matrix, childFrame, alpha);
        }
        return drew;
    }
}
