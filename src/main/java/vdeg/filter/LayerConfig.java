/*
 * Mutable holder for one layer's size, offset, colours, radius, depth and items, read through
 * public fields or the matching getters. NO_INDEX and DEFAULT_INDEX name the index values -1 and
 * 0.
 */
package vdeg.filter;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class LayerConfig {
    public final static int NO_INDEX = -1;
    public final static int DEFAULT_INDEX = 0;
    public int layerIndex;
    @ColorInt
    public int color;
    @ColorInt
    public int[] colors = null;
    public int width, height;
    public int offsetX = 0;
    public int offsetY = 0;
    public int radius;
    public int depth;
    public boolean enabled;
    public LayerItem anchor;
    /**
     * The list is final and getItems returns it directly, so callers' edits change this config.
     */
    public final List<LayerItem> items = new ArrayList<>();
    /**
     * Starts at -1, the value of NO_INDEX.
     */
    public int selectedIndex = -1;

    public List<LayerItem> getItems() {
        return items;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getWidth() {
        return width;
    }
}
