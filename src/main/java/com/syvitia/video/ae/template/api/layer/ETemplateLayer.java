/*
 * Renders a Lottie template as an FLayerGroup and places user media inside its replaceable image
 * layers. The constructor hands media objects to layer infos by type and order, builds the
 * timeline and three shared layers (bitmap, blend, clone), then walks the composition tree,
 * creating one MediaObjectLayer per bound image layer and hooking its animation callbacks. Each
 * frame, onDrawFrame sets the Lottie progress and draws into an offscreen bitmap. The callbacks
 * act only while frameCanvas is set, which happens only inside onDrawFrame: they flush the bitmap
 * drawn so far, draw the media layer, optionally blend it with the mask alpha, and clear the
 * bitmap. onInit must run before frames draw; onRelease recycles the bitmaps.
 */
package com.syvitia.video.ae.template.api.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.cylerix.lottie.LottieDrawable;
import com.cylerix.lottie.LottieImageAsset;
import com.cylerix.lottie.animation.keyframe.effect.EffectKeyframeAnimation;
import com.cylerix.lottie.model.AnimData;
import com.cylerix.lottie.model.layer.BaseLayer;
import com.cylerix.lottie.model.layer.CompositionLayer;
import com.cylerix.lottie.model.layer.ImageLayer;
import com.syvitia.video.ae.template.TemplateTimeline;
import com.syvitia.video.ae.template.api.model.ETemplateConfig;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;
import com.syvitia.video.ae.template.utils.ReplaceableNames;
import com.syvitia.video.framework.api.exception.FInvalidArgumentException;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FLayerGroup;
import com.syvitia.video.framework.api.layer.FMediaLayer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvasDrawer;
import com.syvitia.video.premiere.api.model.EMediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vdeg.aetp.BitmapLayer;
import vdeg.aetp.BlendBitmapLayer;
import vdeg.aetp.CloneShaderLayer;
import vdeg.aetp.LayerManager;
import vdeg.aetp.LayerTimeline;
import vdeg.aetp.MediaObjectLayer;

/**
 * 表示一个AETemplateLayer图层
 */
public class ETemplateLayer extends FLayerGroup {
    private static final String TAG = "ETemplateLayer";

    /**
     * Lottie draws each frame into layerBitmap through this canvas; the bitmap is null until
     * onInit and again after onRelease.
     */
    private final Canvas layerCanvas = new Canvas();
    private Bitmap layerBitmap = null;

    /**
     * Alpha-only target handed to Lottie for masks through getMasksCanvas, then blended over the
     * media in onEndMasks.
     */
    private Canvas alphaCanvas = new Canvas();
    private Bitmap alphaBitmap = null;

    private final float duration;
    private final int width;
    private final int height;
    /**
     * True only when a config is given and reports isMediaDrawOnMask.
     */
    private final boolean drawMediaOnMask;

    private final LottieDrawable lottieDrawable;
    private final ArrayList<ETemplateInfo.ELayerInfo> layerInfos;
    private final Map<String, LottieImageAsset> imageAssets;

    /**
     * Non-null only during onDrawFrame; every callback returns early while it is null.
     */
    private FLayerCanvas frameCanvas = null;
    private final ArrayList<EMediaObject> mediaObjects;
    private final ArrayList<EMediaObject> picMediaObjects;
    private final ArrayList<EMediaObject> textMediaObjects;
    private final LayerManager mediaLayerManager;
    private final TemplateTimeline timelineHelper;
    private final ETemplateInfo templateInfo;

    /**
     * Set in onRelease so callbacks stop touching bitmaps once they are recycled.
     */
    private boolean isReleased = false;

    public ETemplateLayer(ETemplateInfo templateInfo, ArrayList<EMediaObject> mediaObjects) {
        this(templateInfo, mediaObjects, null, null, (ETemplateConfig) null);
    }

    public ETemplateLayer(ETemplateInfo templateInfo, ArrayList<EMediaObject> versObjects, ETemplateConfig config) {
        this(templateInfo, versObjects, null, null, config);
    }

    public ETemplateLayer(ETemplateInfo templateInfo, ArrayList<EMediaObject> versObjects, ArrayList<EMediaObject> picObjects, ArrayList<EMediaObject> textObjects) {
        this(templateInfo, versObjects, picObjects, textObjects, (ETemplateConfig) null);
    }

    public ETemplateLayer(ETemplateInfo templateInfo, ArrayList<EMediaObject> versObjects, ArrayList<EMediaObject> picObjects, ArrayList<EMediaObject> textObjects, ETemplateConfig config) {
        this.templateInfo = templateInfo;
        lottieDrawable = templateInfo.getLottieDrawable();
        imageAssets = this.lottieDrawable.getComposition().getImages();
        layerInfos = templateInfo.getLayers();
        mediaObjects = versObjects;
        picMediaObjects = picObjects;
        textMediaObjects = textObjects;
        if (config != null && config.isMediaDrawOnMask()) {
            drawMediaOnMask = true;
        } else {
            drawMediaOnMask = false;
        }

        duration = templateInfo.getDuration();
        width = templateInfo.getWidth();
        height = templateInfo.getHeight();

        // One counter per type, so each media list is used in its own order.
        int vpIndex = 0;
        int picIndex = 0;
        int textIndex = 0;
        // Example: non-duplicate layers [VideoOrPic A, Pic B, VideoOrPic C] give A versObjects[0],
        // B picObjects[0] and C versObjects[1]. A counter advances even when pickMediaObject
        // returns null, so a rejected layer still uses up a slot; duplicate layers use none.
        for (int i = 0; i < layerInfos.size(); i++) {
            final ETemplateInfo.ELayerInfo info = layerInfos.get(i);
            if (info.isDuplicate()) {
                continue;
            }
            EMediaObject mediaObject = null;
            String type = info.getType();
            if ("ReplaceableVideoOrPic".equals(type)) {
                mediaObject = pickMediaObject(info.getName(), "ReplaceableVideoOrPic", this.mediaObjects, vpIndex);
                vpIndex++;
            } else if ("ReplaceablePic".equals(type)) {
                mediaObject = pickMediaObject(info.getName(), "ReplaceablePic", this.picMediaObjects, picIndex);
                picIndex++;
            } else if ("ReplaceableText".equals(type)) {
                mediaObject = pickMediaObject(info.getName(), "ReplaceableText", this.textMediaObjects, textIndex);
                textIndex++;
            }
            if (mediaObject != null) {
                info.setMediaObject(mediaObject);
            }
        }

        // Runs after the loop, so the layer infos it receives already hold their media objects.
        timelineHelper = new TemplateTimeline(this.lottieDrawable.getCompositionLayer(), templateInfo, config != null && config.isSameMediaTimelineCombine());
        mediaLayerManager = new LayerManager();
        // All three shared layers span the whole template, starting at the timeline start and
        // lasting duration, with any fraction cut off by the long cast.
        BitmapLayer bitmapLayer = new BitmapLayer(this.timelineHelper.getTimelineFrom(), (long) this.duration);
        mediaLayerManager.setBitmapLayer(bitmapLayer);
        BlendBitmapLayer blendLayer = new BlendBitmapLayer(this.timelineHelper.getTimelineFrom(), (long) this.duration);
        mediaLayerManager.setBlendBitmapLayer(blendLayer);
        CloneShaderLayer cloneLayer = new CloneShaderLayer(this.timelineHelper.getTimelineFrom(), (long) this.duration);
        mediaLayerManager.setCloneLayer(cloneLayer);

        // Field initializers run before this body, so layerCanvasDrawer is already set here.
        setLayerCanvasDrawer(layerCanvasDrawer);

        // Media layers are added during this walk, so the group holds them before the bitmap,
        // blend and clone layers.
        bindLayers(this.lottieDrawable.getCompositionLayer(), 0);
        addLayer(bitmapLayer.getLayer());
        addLayer(blendLayer.getLayer());
        addLayer(cloneLayer.getLayer());
    }

    private final FLayerCanvasDrawer layerCanvasDrawer = new FLayerCanvasDrawer() {
        @Override
        public void onInit(Context context) {
            // Sized to the template's width and height, not to any size passed to onSizeChange.
            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            layerCanvas.setBitmap(layerBitmap);

            alphaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            alphaCanvas.setBitmap(alphaBitmap);
        }

        @Override
        public void onSizeChange(int width, int height) {
            FLayerCanvasDrawer.super.onSizeChange(width, height);
        }

        @Override
        public void onDrawFrame(FLayerCanvas canvas, ArrayList<FLayer> layers, long frameTimeInMillis) {
            frameCanvas = canvas;
            if (layerBitmap != null) {
                // Progress is the elapsed time over duration minus one; for example, a timeline
                // start of 1000, a duration of 3001 and a frame time of 2500 give 1500 / 3000 =
                // 0.5.
                lottieDrawable.setProgress(((float) (frameTimeInMillis - timelineHelper.getTimelineFrom())) / (duration - 1f));
                // Cleared first so nothing from the previous frame remains.
                layerBitmap.eraseColor(Color.TRANSPARENT);
                lottieDrawable.draw(layerCanvas);
                // Draws whatever Lottie content is left in the bitmap above any media the
                // callbacks drew during this frame, and only when the drawable reports at least
                // one drawn layer.
                if (lottieDrawable.getDrewLayerCount() > 0) {
                    mediaLayerManager.getBitmapLayer().setBitmap(layerBitmap).draw(canvas);
                }
            }
            // Reset so callbacks fired outside this window do nothing.
            frameCanvas = null;
        }

        @Override
        public void onRelease() {
            // Set before recycling so a callback checking the flag does not use a recycled bitmap.
            isReleased = true;
            if (layerBitmap != null) {
                layerBitmap.recycle();
                layerBitmap = null;
            }

            if (alphaBitmap != null){
                alphaBitmap.recycle();
                alphaBitmap = null;
            }
        }
    };

    /**
     * Returns the media of the first non-duplicate layer info with this exact name, or null when
     * there is no such layer or it has no media.
     */
    private EMediaObject findMediaObject(String name) {
        for (ETemplateInfo.ELayerInfo info : layerInfos) {
            if (info.isDuplicate()) {
                continue;
            }
            if (info.getName().equals(name)) {
                return info.getMediaObject();
            }
        }
        return null;
    }

    /**
     * Returns the object at index, or null when the list is null, the index is past its end, or
     * the name is no longer than the prefix (so a layer named just "ReplaceablePic" gets nothing).
     * Only lengths are compared here, not the prefix text.
     */
    private EMediaObject pickMediaObject(String layerName, String prefix, ArrayList<EMediaObject> objects, int index) {
        if (layerName.length() <= prefix.length()) {
            return null;
        }
        if (objects == null) {
            return null;
        }
        if (index >= objects.size()) {
            return null;
        }
        return objects.get(index);
    }

    private void bindLayers(BaseLayer layer, int level) {
        StringBuilder pre = new StringBuilder();
        pre.append("============");
        for (int t = 0; t < level; t++) {
            pre.append("    ");
        }

        final StringBuilder msg = new StringBuilder(pre.toString());
        msg.append(layer.getName());
        // Every visited layer loses any earlier callback; only layers bound below get a new one.
        layer.setOnAnimCallback(null);
        if (layer instanceof CompositionLayer) {
            msg.append("[c]");
            List<BaseLayer> subLayers = ((CompositionLayer) layer).getLayers();
            final int size = subLayers.size();
            // Children are visited from last to first, so media layers are added in that order.
            for (int i = size - 1; i >= 0; i--) {
                bindLayers(subLayers.get(i), level + 1);
            }
        } else if (layer instanceof ImageLayer) {
            // Only image layers with a replaceable name and assigned media are bound.
            if (ReplaceableNames.isReplaceableName(layer.getName())) {
                EMediaObject mediaObject = findMediaObject(layer.getName());
                if (mediaObject != null) {
                    bindMediaToLayer(layer, mediaObject);
                }
            }
        }
        msg.toString();
    }

    /**
     * Skips binding when the layer has no timeline entry, when no image asset matches its refId,
     * or when MediaObjectLayer construction throws. Layers sharing a name and time range share one
     * key, so the MediaObjectLayer is built once, but each such layer still gets its own callback.
     */
    private void bindMediaToLayer(final BaseLayer layer, final EMediaObject mediaObject) {
        layer.getName();
        if (mediaObject == null) {
            return;
        }

        LayerTimeline timeline = timelineHelper.getLayer(layer.getLayerId());
        if (timeline == null) {
            return;
        }
        // Example key: a layer "ReplaceablePic1" running from 0 to 2000 gives
        // "ReplaceablePic1_0_2000".
        final String layerKey = (layer.getName() + "_" + timeline.getTimelineFrom() + "_" + timeline.getTimelineTo());
        MediaObjectLayer mediaObjectLayer = mediaLayerManager.getLayer(layerKey);
        if (mediaObjectLayer == null) {
            // A value of -1 marks that no matching asset was found.
            int assetWidth = -1;
            int assetHeight = -1;
            for (Map.Entry<String, LottieImageAsset> entry : imageAssets.entrySet()) {
                LottieImageAsset imageModel = entry.getValue();
                if (imageModel.getId().equals(layer.getLayerModel().getRefId())) {
                    assetWidth = imageModel.getWidth();
                    assetHeight = imageModel.getHeight();
                    break;
                }
            }
            if (assetWidth == -1 || assetHeight == -1) {
                return;
            }

            // The media is sized against the image asset it replaces.
            mediaObject.setParentSize(new PointF(assetWidth, assetHeight));
            try {
                EffectKeyframeAnimation effectAnimation = layer.getEffectAnimation();
                // Passes the template span, canvas size, asset size, this layer's own span, the
                // mask flag and any effect renders.
                mediaObjectLayer = new MediaObjectLayer(mediaObject, timelineHelper.getTimelineFrom(), timelineHelper.getTimelineTo(),
                        width, height, assetWidth, assetHeight, timeline.getTimelineFrom(), timeline.getTimelineTo(),
                        drawMediaOnMask, effectAnimation != null ? effectAnimation.getRenders() : null);

            } catch (FInvalidArgumentException e) {
                e.printStackTrace();
                return;
            }

            // Registered under the key and added both to the group and to time calculation.
            mediaLayerManager.putLayer(layerKey, mediaObjectLayer);
            addLayer(mediaObjectLayer.getLayer());
            addTimeCalculateLayer(mediaObjectLayer.getMediaLayer());
        }
        layer.setOnAnimCallback(new BaseLayer.OnAnimCallback() {
            @Override
            public Canvas getMasksCanvas() {
                // Flushes the Lottie content drawn so far onto the frame, so the media ends up
                // above it, then hands back the cleared alpha canvas for this layer's masks;
                // returns null outside a frame or after release.
                if (frameCanvas == null || isReleased) {
                    return null;
                }
                if (lottieDrawable.getDrewLayerCount() > 0) {
                    mediaLayerManager.getBitmapLayer().setBitmap(layerBitmap).draw(frameCanvas);
                }
                alphaBitmap.eraseColor(Color.TRANSPARENT);
                alphaCanvas.setBitmap(alphaBitmap);
                return alphaCanvas;
            }

            @Override
            public void onAnim(BaseLayer layer, AnimData animData) {
                if (frameCanvas == null || isReleased) {
                    return;
                }
                // Feeds this frame's animation data to the shared media layer; with
                // drawMediaOnMask, the bounds come from the mask rect of the first layer info
                // whose id matches, and the effects are then refreshed.
                final MediaObjectLayer mediaLayer = mediaLayerManager.getLayer(layerKey);
                if (mediaLayer != null) {
                    mediaLayer.setAnimData(animData);
                    if (drawMediaOnMask) {
                        for (ETemplateInfo.ELayerInfo info : layerInfos) {
                            if (info.getId() == layer.getLayerId()) {
                                mediaLayer.setBounds(info.getMaskOriginRect());
                                break;
                            }
                        }
                    }
                    mediaLayer.updateEffects(layer.getEffectAnimation());

                }
            }

            @Override
            public void onEndMasks(Canvas alphaCanvas, boolean hasAlpha) {
                if (frameCanvas == null || isReleased) {
                    return;
                }
                MediaObjectLayer mediaLayer = mediaLayerManager.getLayer(layerKey);
                if (mediaLayer == null) {
                    return;
                }
                // With alpha, the media is drawn and the blend layer applies alphaBitmap as its
                // mask, between save and restore so canvas state does not leak to later drawing.
                if (hasAlpha) {
                    frameCanvas.save();
                    mediaLayer.draw(frameCanvas);
                    mediaLayerManager.getBlendBitmapLayer().setBitmap(alphaBitmap).draw(frameCanvas);
                    frameCanvas.restore();
                } else {
                    mediaLayer.draw(frameCanvas);
                }
                mediaLayerManager.getCloneLayer().draw(frameCanvas);
                // Clears the bitmap so content already flushed in getMasksCanvas is not drawn
                // again when onDrawFrame finishes.
                layerBitmap.eraseColor(Color.TRANSPARENT);
            }

            @Override
            public boolean disableDraw(BaseLayer layer) {
                return true;
            }
        });
    }

    /**
     * Template duration as read at construction; the width and height getters below are likewise
     * fixed then.
     */
    public float getAnimDuration() {
        return duration;
    }

    public int getLottieHeight() {
        return height;
    }

    public int getLottieWidth() {
        return width;
    }

    /**
     * Returns null for a media object with id 0; otherwise returns whatever layers the manager
     * collects for that object.
     */
    public ArrayList<FMediaLayer> getReplacedLayersByMediaObject(EMediaObject mediaObject) {
        if (mediaObject.getId() != 0) {
            return mediaLayerManager.collectLayers(mediaObject);
        }
        return null;
    }
}
