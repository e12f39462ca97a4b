/*
 * Live preview step for text color, posted by ColorPickerCallback while the picker is open. It
 * stores the color as both input text color and flower color, and marks the text color type as 2
 * with operType 0. It then reports the WordInfo through the timeline callback without updating the
 * caption handler's controls.
 */
package com.cylerix.function.subtitle;

import static com.cylerix.function.subtitle.SubTextColorFragment.callbackOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.captionHandlerOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.sortApiOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.wordInfoOf;

public class TextColorRunnable implements Runnable {
    public final ColorPickerCallback outer;
    public final int color;

    public TextColorRunnable(ColorPickerCallback callback, int color) {
        this.outer = callback;
        this.color = color;
    }

    /**
     * Expects the fragment's wordInfo and callback to be set by the time the post runs; neither is
     * checked here.
     */
    @Override
    public void run() {
        wordInfoOf(this.outer.fragment).setInputTextColor(color);
        wordInfoOf(this.outer.fragment).setFlowerColor(color);
        wordInfoOf(this.outer.fragment).setTextColorType(2);
        wordInfoOf(this.outer.fragment).operType = 0;
        callbackOf(this.outer.fragment).onItemSorted(captionHandlerOf(this.outer.fragment).getCurrentMode(), wordInfoOf(this.outer.fragment), sortApiOf(this.outer.fragment), false);
    }
}
