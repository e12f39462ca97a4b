/*
 * Wraps a loaded LottieDrawable as an editable template. The constructor reads frame rate, size
 * and duration from its composition and walks the layer tree once. That walk lists image layers
 * whose names start with one of three replaceable prefixes, with their visible spans in
 * milliseconds. getEditLayer seeks the drawable to a time and renders it once per leaf layer,
 * installing callbacks that report each pass's target layer transform, outline and masks into an
 * EEditLayer. Non-replaceable layers between replaceable ones are merged into bitmap snapshots,
 * and the resulting list goes to an EOnAnimListener. Trim and timeline fields track which slice of
 * the template is used and where it sits on an outer timeline.
 */
package com.syvitia.video.ae.template.api.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.cylerix.lottie.LottieDrawable;
import com.cylerix.lottie.model.AnimData;
import com.cylerix.lottie.model.layer.BaseLayer;
import com.cylerix.lottie.model.layer.CompositionLayer;
import com.cylerix.lottie.model.layer.ImageLayer;
import com.cylerix.lottie.value.Keyframe;
import com.syvitia.video.premiere.api.model.EMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ETemplateInfo {

    /**
     * A layer counts as replaceable only if its name starts with one of these prefixes and has at
     * least one more character; the matching prefix also becomes ELayerInfo's type.
     */
    public final static String TYPE_VIDEO_OR_PIC = "ReplaceableVideoOrPic";
    public final static String TYPE_PIC = "ReplaceablePic";
    public final static String TYPE_TEXT = "ReplaceableText";

    private final LottieDrawable lottieDrawable;
    private final float fps;
    private final int width;
    private final int height;
    private final long duration;
    /**
     * Trim bounds within the template's own duration; setTrimTime only stores ranges with 0 <=
     * start < end <= duration.
     */
    private long trimStart;
    private long trimEnd;
    /**
     * Where the trimmed slice sits on an outer timeline; setTrimTime sets timelineTo to
     * timelineFrom plus the trim length.
     */
    private long timelineFrom;
    private long timelineTo;

    /**
     * Replaceable layers found by collectLayerInfos, in traversal order, filled once in the
     * constructor.
     */
    private final ArrayList<ELayerInfo> layers = new ArrayList<>();



    /**
     * Frame rate is read before collectLayerInfos runs because that walk divides by fps to turn
     * frames into milliseconds; the trim then starts as the whole template and the timeline starts
     * at 0.
     */
    public ETemplateInfo(final LottieDrawable lottieDrawable) {
        this.lottieDrawable = lottieDrawable;
        this.fps = lottieDrawable.getComposition().getFrameRate();
        this.width = lottieDrawable.getComposition().getBounds().width();
        this.height = lottieDrawable.getComposition().getBounds().height();
        // Truncated and then increased by one, so 4999.6 becomes 5000; getEditLayer divides a time
        // by this value to get the drawable's progress.
        this.duration = (long) (lottieDrawable.getComposition().getDuration()) + 1;
        collectLayerInfos(lottieDrawable.getCompositionLayer(), 0);
        this.trimStart = 0;
        this.trimEnd = this.duration;

        this.timelineFrom = 0;
        this.timelineTo = this.duration;

    }

    /**
     * Description of one replaceable image layer; all fields are fixed at construction except the
     * media object and the mask origin rectangle, which are set afterwards.
     */
    public static class ELayerInfo {

        private final int id;
        private final long startTime;
        private final long endTime;
        private final int layerWidth;
        private final int layerHeight;
        private final long duration;
        private final String type;
        private final String name;
        private final boolean duplicate;
        private final float aspectRatio;
        private EMediaObject mediaObject;
        private RectF maskOriginRect = new RectF();

        private ELayerInfo(final String name, final int id, final long startTime, final long endTime, final int layerWidth, final int layerHeight, final boolean hasRedundant) {
            this.name = name;
            // The video-or-pic prefix is tested first; a name equal to a bare prefix gets type
            // null, but collectLayerInfos only builds entries that pass the same prefix test, so
            // its entries always get a type.
            if (name.startsWith(TYPE_VIDEO_OR_PIC) && name.length() > TYPE_VIDEO_OR_PIC.length()) {
                this.type = TYPE_VIDEO_OR_PIC;
            } else if (name.startsWith(TYPE_PIC) && name.length() > TYPE_PIC.length()) {
                this.type = TYPE_PIC;
            } else if (name.startsWith(TYPE_TEXT) && name.length() > TYPE_TEXT.length()) {
                this.type = TYPE_TEXT;
            } else {
                this.type = null;
            }
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
            this.layerWidth = layerWidth;
            this.layerHeight = layerHeight;
            this.duplicate = hasRedundant;
            // Negative spans clamp to 0, though collectLayerInfos already requires the out time to
            // exceed the in time.
            this.duration = Math.max(0, endTime - startTime);
            // Float division: a 1080x1920 layer gives 0.5625, and a zero height yields Infinity or
            // NaN rather than an exception.
            aspectRatio = layerWidth / (layerHeight * 1f);
        }

        public static String nameOf(final ELayerInfo info) {
            return info.name;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

        public long getDuration() {
            return duration;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getId() {
            return id;
        }

        public int getLayerHeight() {
            return layerHeight;
        }

        public int getLayerWidth() {
            return layerWidth;
        }

        public RectF getMaskOriginRect() {
            return maskOriginRect;
        }

        public EMediaObject getMediaObject() {
            return mediaObject;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getType() {
            return type;
        }

        public boolean isDuplicate() {
            return this.duplicate;
        }

        /**
         * Copies the values into the entry's own RectF, so later changes to the caller's rect do
         * not reach this entry.
         */
        public void setMaskOriginRect(final RectF maskOriginRect) {
            this.maskOriginRect.set(maskOriginRect);
        }

        public void setMediaObject(final EMediaObject mediaObject) {
            this.mediaObject = mediaObject;
        }


    }

    /**
     * Recovers the layer's unrotated size from its axis-aligned outline box and rewrites rectF in
     * place as that size centred on the box, in fractions of the composition size; editLayer keeps
     * rectF itself along with the angle, so callers pass a fresh RectF.
     */
    private void applyMaskRect(final Matrix matrix, final RectF rectF, final EEditLayer editLayer) {
        float[] matrix9 = new float[9];
        matrix.getValues(matrix9);
        // For a rotation by t with equal scale on both axes, MSKEW_X is -s*sin t and MSCALE_X is
        // s*cos t, so this yields t in degrees.
        float angle = (float) -Math.toDegrees(Math.atan2(matrix9[Matrix.MSKEW_X], matrix9[Matrix.MSCALE_X]));
        Log.d("angel", "show angel " + angle);
        // Java's % keeps the sign, and the fold below maps (90, 180) to (0, 90), so the angle ends
        // in (-180, 90]; 120 becomes 60 while -120 stays -120.
        angle %= 180;
        angle = angle > 90 ? 180 - angle : angle;
        float width = rectF.width();
        float height = rectF.height();
        // gamma is the acute tilt between the layer and the box, from 0 to 90 degrees, used by all
        // the trigonometry below.
        float gamma = Math.abs(angle) > 90 ? 180 - Math.abs(angle) : Math.abs(angle);
        // cot(gamma) and, next, tan(gamma): the slopes of the layer's two edge directions against
        // the box sides.
        double horizontalPadding = Math.tan(Math.toRadians(90 - gamma));

        double delta = Math.tan(Math.toRadians(gamma));


        // Solves for b = h*sin(gamma), with w and h the layer's unrotated size: the box is W =
        // w*cos + h*sin wide and H = w*sin + h*cos tall, and (H - W*tan)/(cot - tan) reduces to
        // h*sin; the denominator is zero at 45 degrees.
        float verticalPadding = (float) ((height - width * Math.tan(Math.toRadians(gamma))) / (horizontalPadding - delta));
        if (horizontalPadding == delta) {
            // At 45 degrees every box is square, so b is taken from the matrix: the box's centre is
            // the layer's centre, which the inverse matrix takes to half the layer's height.
            float[] centre = {rectF.centerX(), rectF.centerY()};
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(centre);
            verticalPadding = (float) (2 * centre[1] * Math.hypot(matrix9[Matrix.MSKEW_X], matrix9[Matrix.MSCALE_Y]) * Math.sin(Math.toRadians(gamma)));
        }

        // Corners where the rotated layer touches the box: the bottom-left offset runs along the
        // edge of length w, the top-right offset along the edge of length h.
        float bottomLeftX = width - verticalPadding;
        float bottomLeftY = (float) (bottomLeftX * delta);

        float topRightX = verticalPadding;
        float topRightY = (float) (topRightX * horizontalPadding);

        // Worked: gamma 30, w 200, h 100 give a 223.2 x 186.6 box and b = 50, so bottomLeft is
        // (173.2, 100) and topRight (50, 86.6), making verticalLine 200 and horizontalLine 100.
        float verticalLine = (float) Math.sqrt(bottomLeftX * bottomLeftX + bottomLeftY * bottomLeftY);
        float horizontalLine = (float) Math.sqrt(topRightX * topRightX + topRightY * topRightY);
        // Scaling about the box centre shrinks the box to the unrotated w x h size while keeping
        // the layer's centre in place.
        Matrix rotateMatrix = new Matrix();

        if (angle < 0) {
            rotateMatrix.postScale(verticalLine / width, horizontalLine / height, rectF.centerX(), rectF.centerY());
        } else {
            rotateMatrix.postScale(verticalLine / width, horizontalLine / height, rectF.centerX(), rectF.centerY());
        }
        rotateMatrix.mapRect(rectF);
        Log.d("angel", "show rect " + rectF.toString());
        // Normalises to fractions of the composition size, so (0, 0, 540, 960) in a 1080x1920
        // composition becomes (0, 0, 0.5, 0.5).
        rectF.set(rectF.left / this.width, rectF.top / this.height, rectF.right / this.width, rectF.bottom / this.height);
        editLayer.setMaskRect(rectF);
        editLayer.setAngle(angle);
    }

    /**
     * Maps the layer's own bounds through its current matrix and stores the axis-aligned result as
     * fractions of the composition size; a 540x960 layer scaled by 0.5 and moved to (100, 200) in
     * 1080x1920 gives about (0.093, 0.104, 0.343, 0.354).
     */
    private void applyImageRect(final Matrix matrix, final EEditLayer editLayer, final ImageLayer imageLayer) {
        RectF correctRect = new RectF(0, 0, imageLayer.getLayerWidth(), imageLayer.getLayerHeight());
        matrix.mapRect(correctRect);
        correctRect.set(correctRect.left / width, correctRect.top / height, correctRect.right / width, correctRect.bottom / height);
        editLayer.setImageRectF(correctRect);
    }

    /**
     * Depth-first walk that visits each composition's children from the last index to the first,
     * the same order mapImageLayers uses, recording replaceable image layers visible for a
     * positive span.
     */
    private void collectLayerInfos(final BaseLayer layer, final int level) {
        final String layerName = layer.getName();
        if (layer instanceof CompositionLayer) {
            final List<BaseLayer> layers = ((CompositionLayer) layer).getLayers();
            for (int i = layers.size() - 1; i >= 0; i--) {
                collectLayerInfos(layers.get(i), level + 1);
            }
            return;
        }
        if (layer instanceof ImageLayer && isReplaceableLayerName(layerName)) {
            // A name already recorded marks this entry duplicate; the first occurrence stays
            // false, and layers dropped for an empty span are not counted.
            boolean duplicate = false;
            for (int i = 0; i < this.layers.size(); i++) {
                if (layerName.equals(ELayerInfo.nameOf(this.layers.get(i)))) {
                    duplicate = true;
                    break;
                }
            }
            final ImageLayer imageLayer = (ImageLayer) layer;
            long inTime = -1;
            long outTime = -1;
            // Only the first keyframe whose start value is 1 sets the span; frames 10 to 60 at 25
            // fps become 400 to 2400 ms, and negative in-times clamp to 0.
            for (final Keyframe<Float> keyframe : layer.getLayerModel().getInOutKeyframes()) {
                if (keyframe.startValue == 1f) {
                    inTime = Math.max((long) (keyframe.startFrame * 1000 / fps), 0);
                    outTime = (long) (keyframe.endFrame * 1000 / fps);
                    break;
                }
            }
            // Layers with no such keyframe keep -1 and are dropped, as are spans that end at or
            // before their start.
            if (inTime >= 0 && outTime > inTime) {
                this.layers.add(new ELayerInfo(
                        layerName,
                        imageLayer.getLayerId(),
                        inTime,
                        outTime,
                        imageLayer.getLayerWidth(),
                        imageLayer.getLayerHeight(),
                        duplicate
                ));
            }
        }
    }


    /**
     * Installs a callback on one leaf for a pass targeting editLayerId: the target writes its
     * image rect, mask rect, angle, mask bitmap and mask origin into result, while every other
     * layer answers disableDraw with true.
     */
    private void setupAnimCallback(final BaseLayer child, final int editLayerId, final EEditLayer result) {
        final boolean skip = child.getLayerId() != editLayerId;
        final Bitmap bitmap;
        final Canvas masksBmpCanvas;
        // A transparent full-composition ARGB_8888 mask bitmap is allocated only for a target
        // image layer with masks or a matte; all other layers get null for both.
        if (!skip &&
                (child.hasMasksOnThisLayer() || child.hasMatteOnThisLayer()) && child instanceof ImageLayer) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            masksBmpCanvas = new Canvas();
            bitmap.eraseColor(Color.TRANSPARENT);
            masksBmpCanvas.setBitmap(bitmap);
        } else {
            masksBmpCanvas = null;
            bitmap = null;
        }
        child.setOnAnimCallback(new BaseLayer.OnAnimCallback() {
            @Override
            public boolean disableDraw(final BaseLayer layer) {
                return skip;
            }

            @Override
            public void onAnim(final BaseLayer layer, final AnimData animData) {
                if (layer instanceof ImageLayer && !skip) {
                    applyImageRectTo(ETemplateInfo.this, animData.getMatrix(), result, (ImageLayer) layer);
                    // A copy of the outline is passed because applyMaskRect rewrites its rectF in
                    // place and keeps it on result.
                    applyMaskRectTo(ETemplateInfo.this, animData.getMatrix(), new RectF(animData.getOutLine()), result);

                    // The bounds go to the first ELayerInfo with the same id; a layer that
                    // collectLayerInfos did not record finds no match.
                    final RectF originMask = layer.computeMasksBound();
                    for (final ELayerInfo elayerInfo : getLayers()) {
                        if (elayerInfo.getId() == layer.getLayerId()) {
                            elayerInfo.setMaskOriginRect(originMask);
                            break;
                        }
                    }
                }

            }

            @Override
            public Canvas getMasksCanvas() {
                // Null unless this is the target and has masks or a matte; a masked target that is
                // not an image layer also yields null, since no canvas was made.
                if (!(child.hasMasksOnThisLayer() || child.hasMatteOnThisLayer()) || skip) {
                    return null;
                }
                return masksBmpCanvas;
            }

            @Override
            public void onEndMasks(final Canvas canvas, final boolean isCharactersDraw) {
                // The bitmap is null when no mask canvas was allocated for the target.
                if (!skip) {
                    result.setMask(bitmap);
                }
            }

        });
    }

    /**
     * Flattens the tree into its leaf layers in the same last-to-first child order as
     * collectLayerInfos, mapping each leaf to true when it is a replaceable image layer;
     * composition layers are not entries, and the caller passes a LinkedHashMap to keep the order.
     */
    private void mapImageLayers(final BaseLayer layer, final HashMap<BaseLayer, Boolean> layerHashMap) {
        final String layerName = layer.getName();
        if (layer instanceof CompositionLayer) {
            final List<BaseLayer> layers = ((CompositionLayer) layer).getLayers();
            for (int i = layers.size() - 1; i >= 0; i--) {
                mapImageLayers(layers.get(i), layerHashMap);
            }
            return;
        }
        layerHashMap.put(layer, layer instanceof ImageLayer && isReplaceableLayerName(layerName) ? true : false);

    }

    /**
     * Draws the drawable once per leaf at its current progress. Each replaceable layer closes an
     * EEditLayer with its geometry and mask plus, as unEdit, the non-replaceable layers drawn
     * since the previous replaceable one. A trailing non-replaceable run becomes one final entry;
     * for [bg, A, d1, d2, B, fg], that gives A (bg), B (d1+d2), fg (fg).
     */
    private void renderEditLayers(final EOnAnimListener callback) {

        final ArrayList<EEditLayer> editLayers = new ArrayList<>();
        final LinkedHashMap<BaseLayer, Boolean> orderedMap = new LinkedHashMap<>();
        if (lottieDrawable.getCompositionLayer() != null) {
            mapImageLayers(lottieDrawable.getCompositionLayer(), orderedMap);
        }
        final BaseLayer[] orderedLayers = orderedMap.keySet().toArray(new BaseLayer[0]);
        final Bitmap totalBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas totalCanvas = null;
        // The entry being filled: it takes the preceding snapshot first, then the replaceable
        // layer's data.
        EEditLayer editLayer = new EEditLayer();
        for (int i = 0; i < orderedLayers.length; i++) {
            final BaseLayer editLayerModel = orderedLayers[i];
            // Callbacks are reinstalled on every leaf each pass because both the target id and the
            // result object change.
            for (final Map.Entry<BaseLayer, Boolean> entry : orderedMap.entrySet()) {
                setupAnimCallback(entry.getKey(), editLayerModel.getLayerId(), editLayer);
            }
            if (orderedMap.get(editLayerModel)) {
                // This bitmap only receives the pass for the callbacks' side effects, so it is
                // recycled right after drawing.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                editLayer.setLayerId(editLayerModel.getLayerId());
                editLayer.setLayerName(editLayerModel.getName());
                lottieDrawable.draw(canvas);
                editLayers.add(editLayer);
                editLayer = new EEditLayer();
                bitmap.recycle();
                // Dropping the canvas makes the next non-replaceable run start on an erased
                // bitmap.
                totalCanvas = null;
            } else {
                // totalBmp is reused across runs and erased only at the first layer of each run,
                // so layers within one run stack up.
                if (totalCanvas == null) {
                    totalBmp.eraseColor(Color.TRANSPARENT);
                    totalCanvas = new Canvas(totalBmp);
                }
                if (i + 1 < orderedLayers.length) {
                    Boolean hasImage = orderedMap.get(orderedLayers[i + 1]);
                    lottieDrawable.draw(totalCanvas);
                    // The snapshot is copied only when a replaceable layer follows, because that
                    // entry owns the copy while totalBmp keeps being reused.
                    if (hasImage) {
                        editLayer.setUnEdit(Bitmap.createBitmap(totalBmp));
                    }
                } else {
                    // A trailing run has no replaceable layer after it, so it forms its own entry
                    // named after the last layer; when the last layer is replaceable, no such
                    // entry is added.
                    lottieDrawable.draw(totalCanvas);
                    editLayer.setUnEdit(Bitmap.createBitmap(totalBmp));
                    editLayer.setLayerId(editLayerModel.getLayerId());
                    editLayer.setLayerName(editLayerModel.getName());
                    editLayers.add(editLayer);
                }

            }

        }
        // Called synchronously with the full list, which is empty when there are no leaf layers.
        if (callback != null) {
            callback.onLoadFinish(editLayers);
        }
    }

    /**
     * Static entry points to the private rect computations; the callbacks in setupAnimCallback
     * call them with ETemplateInfo.this.
     */
    public static void applyMaskRectTo(final ETemplateInfo instance, final Matrix matrix, final RectF rectF, final EEditLayer editLayer) {
        instance.applyMaskRect(matrix, rectF,editLayer);
    }

    public static void applyImageRectTo(final ETemplateInfo instance, final Matrix matrix, final EEditLayer editLayer, final ImageLayer layer) {
        instance.applyImageRect(matrix, editLayer, layer);
    }

    /**
     * The same test decides ELayerInfo's type, so every collected layer gets a non-null type.
     */
    private static boolean isReplaceableLayerName(final String layerName) {
        return layerName.startsWith(TYPE_VIDEO_OR_PIC) && layerName.length() > TYPE_VIDEO_OR_PIC.length() ||
                layerName.startsWith(TYPE_PIC) && layerName.length() > TYPE_PIC.length() ||
                layerName.startsWith(TYPE_TEXT) && layerName.length() > TYPE_TEXT.length();
    }

    public long getDuration() {
        return duration;
    }


    /**
     * @param time ms
     */
    public void getEditLayer(final long time, final EOnAnimListener onAnimListener) {
        // Seeks by fraction of the duration, so time 2500 with duration 5000 gives progress 0.5.
        if (this.duration != 0) {
            lottieDrawable.setProgress(time / (1f * duration));
        }
        // Without a composition layer nothing is rendered and the listener is never called.
        if (lottieDrawable.getCompositionLayer() != null) {
            renderEditLayers(onAnimListener);
        }
    }

    public float getFPS() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the internal list itself, so callers' changes affect this instance.
     */
    public ArrayList<ELayerInfo> getLayers() {
        return layers;
    }

    public LottieDrawable getLottieDrawable() {
        return lottieDrawable;
    }

    public long getTimelineFrom() {
        return timelineFrom;
    }

    public long getTimelineTo() {
        return timelineTo;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public int getWidth() {
        return width;
    }

    /**
     * @param timelineFrom ms
     */
    public void setTimelineFrom(final long timelineFrom) {
        // Re-applies the stored trim so timelineTo follows timelineFrom; from 1000 with trim 500
        // to 2500 gives timelineTo 3000.
        this.timelineFrom = timelineFrom;
        setTrimTime(this.trimStart, this.trimEnd);
    }

    public void setTrimTime(final long startTime, final long endTime) {
        // Rejected ranges are ignored without any signal and leave every field unchanged.
        if (startTime < 0 || startTime >= endTime || endTime > duration) {
            return;
        }
        this.trimStart = startTime;
        this.trimEnd = endTime;
        this.timelineTo = timelineFrom + (endTime - startTime);
    }

    /**
     * Receives the list built by renderEditLayers, on the thread that called getEditLayer.
     */
    public interface EOnAnimListener {
        void onLoadFinish(final ArrayList<EEditLayer> layers);
    }


}
