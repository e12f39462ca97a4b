/*
 * Mutable result of one render pass in ETemplateInfo. It holds a layer's id and name and a bitmap
 * snapshot of the non-replaceable layers drawn before it. It also holds the layer's mask bitmap,
 * its mask and image rectangles as fractions of the composition size, and a rotation angle in
 * degrees.
 */
package com.syvitia.video.ae.template.api.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class EEditLayer {

    /**
     * Null unless non-replaceable layers were drawn just before this entry.
     */
    private Bitmap unEdit;
    private Bitmap mask;
    private RectF maskRect;
    /**
     * Set by applyMaskRect, within (-180, 90].
     */
    private float angle;
    private RectF imageRectF;
    private long layerId;
    private String layerName;

    public float getAngle() {
        return angle;
    }

    public RectF getImageRectF() {
        return imageRectF;
    }

    public long getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }

    public Bitmap getMask() {
        return mask;
    }

    public RectF getMaskRect() {
        return maskRect;
    }

    public Bitmap getUnEdit() {
        return unEdit;
    }

    public void setAngle(final float angle) {
        this.angle = angle;
    }

    public void setImageRectF(final RectF imageRectF) {
        this.imageRectF = imageRectF;
    }

    public void setLayerId(final int layerId) {
        this.layerId = layerId;
    }

    public void setLayerName(final String layerName) {
        this.layerName = layerName;
    }

    public void setMask(final Bitmap mask) {
        this.mask = mask;
    }

    public void setMaskRect(final RectF maskRect) {
        this.maskRect = maskRect;
    }

    public void setUnEdit(final Bitmap unEdit) {
        this.unEdit = unEdit;
    }
}
