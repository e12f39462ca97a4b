/*
 * Composites child layers into one texture per frame, either by chaining every child in list order
 * or by handing them to an optional FLayerCanvasDrawer. In drawer mode, renderFrame2 stores the
 * frame state in fields, and the inner canvas's drawLayer, save and restore callbacks read and
 * update those fields while the drawer decides which layers to draw and when. Between save and
 * restore, layers render into a second texture chain that restore merges into the main one with
 * the group's blendShader. The time passed to the drawer may be clamped into the timeline of a
 * registered media or video layer. Lifecycle calls are forwarded to the drawer around the
 * superclass calls.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvasDrawer;
import com.syvitia.video.framework.api.shader.FShader;

import java.util.ArrayList;
import java.util.Iterator;

public class FLayerGroup extends FCompositionLayer {
    private static final String TAG4 = "FLayerGroup";
    private FLayerCanvasDrawer canvasDrawer;
    private final FLayerCanvas canvas;
    /**
     * Texture id of the main chain during drawer rendering; -1 means no texture yet, and
     * renderFrame2 returns its final value.
     */
    private int frameIndex;
    private long frameTime;
    private long frameEndTime;
    /**
     * While true, drawLayer writes into savedIndex instead of frameIndex; save sets it and restore
     * clears it.
     */
    private boolean saving;
    /**
     * Texture id of the side chain started by save; -1 when nothing has been drawn since the last
     * save or merge.
     */
    private int savedIndex;
    /**
     * Registered through addTimeCalculateLayer and read only by resolveLayerTime; non-video layers
     * go here.
     */
    private final ArrayList<FMediaLayer> mediaLayers;
    private final ArrayList<FVideoLayer> videoLayers;

    public FLayerGroup() {
        // The canvas is built the same way in every constructor because it is a final field and
        // each constructor must assign it.
        this.canvas = new FLayerCanvas() {
            @Override
            public void drawLayer(FLayer layer) {
                if (saving) {
                    savedIndex = layer.renderFrame2(savedIndex, frameTime, frameEndTime);
                    return;
                }
                frameIndex = layer.renderFrame2(frameIndex, frameTime, frameEndTime);
            }

            @Override
            public void restore() {
                saving = false;
                // The side chain is merged only when both a texture exists and a blend shader is
                // set; the shader gets the main texture first and the saved one second, and its
                // result becomes the new main texture.
                if (savedIndex != -1) {
                    FShader<?> shader = FLayerGroup.this.blendShader;
                    if (shader != null) {
                        FLayerGroup.this.frameIndex = shader.draw(frameIndex, savedIndex);
                        savedIndex = -1;
                    }
                }
            }

            @Override
            public void save() {
                saving = true;
            }
        };
        this.frameIndex = -1;
        this.frameTime = 0;
        this.frameEndTime = 0;
        this.saving = false;
        this.savedIndex = -1;
        this.mediaLayers = new ArrayList<>();
        this.videoLayers = new ArrayList<>();
        getId();
    }

    public FLayerGroup(int size) {
        super(size);
        this.canvas = new FLayerCanvas() {
            @Override
            public void drawLayer(FLayer layer) {
                if (saving) {
                    savedIndex = layer.renderFrame2(savedIndex, frameTime, frameEndTime);
                    return;
                }
                frameIndex = layer.renderFrame2(frameIndex, frameTime, frameEndTime);
            }

            @Override
            public void restore() {
                saving = false;
                if (savedIndex != -1) {
                    FShader<?> shader = FLayerGroup.this.blendShader;
                    if (shader != null) {
                        FLayerGroup.this.frameIndex = shader.draw(frameIndex, savedIndex);
                        savedIndex = -1;
                    }
                }
            }

            @Override
            public void save() {
                saving = true;
            }
        };
        this.frameIndex = -1;
        this.frameTime = 0;
        this.frameEndTime = 0;
        this.saving = false;
        this.savedIndex = -1;
        this.mediaLayers = new ArrayList<>();
        this.videoLayers = new ArrayList<>();
        getId();
    }

    public FLayerGroup(ArrayList<FLayer> layers) {
        super(layers);
        this.canvas = new FLayerCanvas() {
            @Override
            public void drawLayer(FLayer layer) {
                if (saving) {
                    savedIndex = layer.renderFrame2(savedIndex, frameTime, frameEndTime);
                    return;
                }
                frameIndex = layer.renderFrame2(frameIndex, frameTime, frameEndTime);
            }

            @Override
            public void restore() {
                saving = false;
                if (savedIndex != -1) {
                    FShader<?> shader = FLayerGroup.this.blendShader;
                    if (shader != null) {
                        FLayerGroup.this.frameIndex = shader.draw(frameIndex, savedIndex);
                        savedIndex = -1;
                    }
                }
            }

            @Override
            public void save() {
                saving = true;
            }
        };
        this.frameIndex = -1;
        this.frameTime = 0;
        this.frameEndTime = 0;
        this.saving = false;
        this.savedIndex = -1;
        this.mediaLayers = new ArrayList<>();
        this.videoLayers = new ArrayList<>();
        getId();
    }

    /**
     * Clamps a time into the layer's timeline, or returns -1 if {@code time} lies outside it.
     */
    private long clampTimeToLayer(FMediaLayer layer, long clampedTime, long time) {
        long timelineFrom = layer.getTimelineFrom();
        long timelineTo = layer.getTimelineTo();
        // The range test uses time, but the returned value clamps clampedTime. Example: range
        // [1000, 5000), time 1200 and clampedTime 800 return 1000; clampedTime 6000 returns 4999;
        // time 5000 returns -1 because the range end is exclusive.
        if (timelineFrom > time || time >= timelineTo) {
            return -1L;
        }
        return clampedTime < timelineFrom ? timelineFrom : clampedTime >= timelineTo ? timelineTo - 1 : clampedTime;
    }

    /**
     * Video layers with a loop count of exactly 1 are tried before the other media layers, and the
     * first layer whose range contains time decides. When none matches, time itself is returned
     * unclamped.
     */
    private long resolveLayerTime(long clampedTime, long time) {
        for (FVideoLayer videoLayer : this.videoLayers) {
            if (videoLayer.getLoopCount() == 1) {
                long layerTime = clampTimeToLayer(videoLayer, clampedTime, time);
                if (layerTime >= 0) {
                    return layerTime;
                }
            }
        }
        for (FMediaLayer mediaLayer : this.mediaLayers) {
            long layerTime = clampTimeToLayer(mediaLayer, clampedTime, time);
            if (layerTime >= 0) {
                return layerTime;
            }
        }
        return time;
    }

    public final void addTimeCalculateLayer(FMediaLayer layer) {
        getId();
        layer.getId();
        // Video layers are kept apart so that resolveLayerTime can filter them by loop count.
        if (layer instanceof FVideoLayer) {
            this.videoLayers.add((FVideoLayer) layer);
        } else {
            this.mediaLayers.add(layer);
        }
    }

    public final void setLayerCanvasDrawer(FLayerCanvasDrawer canvasDrawer) {
        // A null drawer is ignored, so a drawer cannot be removed through this setter.
        if (canvasDrawer != null) {
            getId();
            this.canvasDrawer = canvasDrawer;
        }
    }

    @Override
    public int renderFrame2(int frameIndex, long frameTime, long frameEndTime) {
        if (this.eventListener != null) {
            this.eventListener.onDrawFrame(frameTime);
        }
        if (this.canvasDrawer != null) {
            // Per-frame state is reset before the drawer runs, so a save left open on the previous
            // frame does not carry over.
            this.frameIndex = frameIndex;
            this.frameTime = frameTime;
            this.frameEndTime = frameEndTime;
            this.saving = false;
            this.savedIndex = -1;
            // frameTime is the value that gets clamped and frameEndTime is the value tested
            // against each range, so the drawer may receive frameEndTime itself when no registered
            // layer covers it.
            long resolveLayerTime = resolveLayerTime(frameTime, frameEndTime);
            this.canvasDrawer.onDrawFrame(this.canvas, this.layers, resolveLayerTime);
            // The canvas callbacks replace this.frameIndex as layers draw, so this is the texture
            // after the drawer finished.
            return this.frameIndex;
        } else {
            // Without a drawer, each child receives the previous child's output texture, in list
            // order.
            Iterator<FLayer> it = this.layers.iterator();
            int textureId = frameIndex;
            while (it.hasNext()) {
                FLayer next = it.next();
                textureId = next.renderFrame2(textureId, frameTime, frameEndTime);
            }
            frameIndex = textureId;
        }
        return frameIndex;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The drawer learns the new size before the superclass resizes the layers.
        if (this.canvasDrawer != null) {
            this.canvasDrawer.onSizeChange(width, height);
        }
        super.onSizeChanged(width, height);
    }

    @Override
    public void init(Context context) {
        // The drawer is initialized before the superclass, and on release it is notified only
        // after the superclass has finished.
        if (this.canvasDrawer != null) {
            this.canvasDrawer.onInit(context);
        }
        super.init(context);
    }

    @Override
    public void release() {
        super.release();
        if (this.canvasDrawer != null) {
            this.canvasDrawer.onRelease();
        }
    }
}
