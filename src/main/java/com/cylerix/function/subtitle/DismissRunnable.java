/*
 * Applies the color a user settled on when the picker closed, running later on the fragment
 * layout's message queue. The outer callback's mode chooses the target. Each branch writes color,
 * color type and, for stroke and shadow, width into the shared WordInfo, sets operType and reports
 * it through the timeline callback. Only when the final color differs from the one the picker
 * opened with does it also push the new values into the caption handler's controls and reselect
 * the matching tab. For example, text color that opened at the substituted 0xFF488F88 and closes
 * on that same value skips the sync.
 */
package com.cylerix.function.subtitle;

import static com.cylerix.function.subtitle.SubTextColorFragment.callbackOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.captionHandlerOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.currentColorOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.sortApiOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.wordInfoOf;

import android.graphics.Color;

import com.cylerix.R;

public class DismissRunnable implements Runnable {
    public final ColorPickerCallback outer;
    public final int color;
    public final int colorType;
    /**
     * Width reported by the dialog on close, used for stroke and shadow; the live runnables use
     * the opener's width instead.
     */
    public final float width;

    public DismissRunnable(ColorPickerCallback callback, int color, int colorType, float width) {
        this.outer = callback;
        this.color = color;
        this.colorType = colorType;
        this.width = width;
    }

    @Override
    public void run() {
        SubTextColorFragment fragment = this.outer.fragment;
        if (this.outer.mode == 0) {
            wordInfoOf(fragment).setInputTextColor(color);
            wordInfoOf(fragment).setFlowerColor(color);
            // colorType comes from the dialog, whereas live changes always stored 2 and preset
            // swatches store 0.
            wordInfoOf(fragment).setTextColorType(colorType);
            wordInfoOf(fragment).operType = 0;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
            // currentColor holds the color the picker opened with, so closing on that same color
            // leaves the handler's controls as they were.
            if (currentColorOf(fragment) != color) {
                captionHandlerOf(fragment).setTextColor(wordInfoOf(fragment).getInputTextColor());
                captionHandlerOf(fragment).selectMode(R.id.rb_text);
            }
        } else if (this.outer.mode == 1) {
            wordInfoOf(fragment).setStrokeColor(color);
            // Stroke color doubles as the flower center color, matching the live and swatch stroke
            // paths.
            wordInfoOf(fragment).setFlowerCenterColor(color);
            wordInfoOf(fragment).setInputTextStrokeWidth(width);
            wordInfoOf(fragment).setStrokeColorType(colorType);
            wordInfoOf(fragment).operType = 1;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
            if (currentColorOf(fragment) != color) {
                captionHandlerOf(fragment).setStrokeColor(wordInfoOf(fragment).getStrokeColor());
                captionHandlerOf(fragment).setStrokeWidth(wordInfoOf(fragment).getTextStrokeWidth());
                captionHandlerOf(fragment).setFlowerInfo(wordInfoOf(fragment).getFlowerTextInfo());
                captionHandlerOf(fragment).selectMode(R.id.rb_stroke);
            }
        } else if (this.outer.mode == 2) {
            // Keeps the shadow on if it was on when the picker opened or a live change turned it on.
            boolean shadowOn = this.outer.shadow || wordInfoOf(fragment).isShadow();
            wordInfoOf(fragment).setShadow(shadowOn);
            wordInfoOf(fragment).setShadowColor(color);
            wordInfoOf(fragment).setShadowWidth(width);
            // Zero gets fully transparent flower shadow colors; any other color fills both flower
            // shadow slots.
            if (color == 0) {
                wordInfoOf(fragment).setFlowerShadowColor(shadowOn, Color.parseColor("#00000000"), Color.parseColor("#00000000"));
            } else {
                wordInfoOf(fragment).setFlowerShadowColor(shadowOn, color, color);
            }
            wordInfoOf(fragment).setShadowColorType(colorType);
            wordInfoOf(fragment).operType = 2;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
            if (currentColorOf(fragment) != color) {
                captionHandlerOf(fragment).setShadowColor(wordInfoOf(fragment).getShadowColor());
                captionHandlerOf(fragment).setShadowWidth(wordInfoOf(fragment).getShadowWidth());
                captionHandlerOf(fragment).selectMode(R.id.rb_shadow);
            }
        } else if (this.outer.mode == 3) {
            wordInfoOf(fragment).setBackground(color);
            wordInfoOf(fragment).setBackGroundColorType(colorType);
            wordInfoOf(fragment).operType = 3;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
            if (currentColorOf(fragment) != color) {
                // Background edits update the label control and reselect the rb_lable tab.
                captionHandlerOf(fragment).setLabelColor(wordInfoOf(fragment).getBackground());
                captionHandlerOf(fragment).selectMode(R.id.rb_lable);
            }
        }
    }
}
