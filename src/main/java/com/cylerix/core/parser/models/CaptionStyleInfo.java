/*
 * Mutable holder for one caption's layer, visibility, timing, placement, crop and text styling,
 * filled in field by field by its users; a time offset of -1 marks that none was set.
 */
package com.cylerix.core.parser.models;

import android.graphics.RectF;

public class CaptionStyleInfo {
    public int layer;
    public boolean visible = false;
    public boolean locked = false;
    public double startTime;
    public double endTime;
    public RectF bounds;
    public float scale;
    public boolean flipped = false;
    /**
     * Clip and crop rectangles default to corners inside the 0 to 1 range rather than to a full
     * rectangle.
     */
    public RectF clipRect = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
    public RectF cropRect = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
    public float alpha;
    public int rotation;
    public String label = "";
    public float[] anchor = {0.5f, 0.5f};
    /**
     * The -1 sentinel is what hasTimeOffset tests; any other value, including 0, counts as an
     * offset.
     */
    public double timeOffset = -1;

    public String imagePath;

    public String text;
    public String fontName;
    public String fontFamily;
    public int textColor;
    public int backgroundColor;
    public int strokeColor;
    public int strokeWidth;
    public int alignment;
    public int fontSize;
    public boolean bold;
    public boolean italic;
    public int opacity;
    public int lineSpacing;
    public int shadowRadius;
    public String outlineColor;

    public boolean hasTimeOffset(){
        return timeOffset !=-1;
    }

    /**
     * Stores the given rectangle itself, so later changes to it by the caller show up here.
     */
    public void setClipRect(RectF clipRect) {
        this.clipRect = clipRect;
    }
}
