/*
 * Live preview step for stroke color, posted by ColorPickerCallback while the picker is open. It
 * writes the color as both stroke and flower center color, reapplies the width the opener passed
 * in, and marks the stroke color type as 2 with operType 1. It then reports the WordInfo through
 * the timeline callback without touching the caption handler's controls.
 */
package com.cylerix.function.subtitle;

import static com.cylerix.function.subtitle.SubTextColorFragment.callbackOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.captionHandlerOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.sortApiOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.wordInfoOf;

public class StrokeColorRunnable implements Runnable {
    public final ColorPickerCallback outer;
    public final int color;

    public StrokeColorRunnable(ColorPickerCallback callback, int color) {
        this.outer = callback;
        this.color = color;
    }

    @Override
    public void run() {
        wordInfoOf(this.outer.fragment).setStrokeColor(color);
        wordInfoOf(this.outer.fragment).setFlowerCenterColor(color);
        // This width is the one the opener supplied, not the dialog's current width.
        wordInfoOf(this.outer.fragment).setInputTextStrokeWidth(this.outer.width);
        wordInfoOf(this.outer.fragment).setStrokeColorType(2);
        wordInfoOf(this.outer.fragment).operType = 1;
        callbackOf(this.outer.fragment).onItemSorted(captionHandlerOf(this.outer.fragment).getCurrentMode(), wordInfoOf(this.outer.fragment), sortApiOf(this.outer.fragment), false);
    }
}
