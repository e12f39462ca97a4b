/*
 * Relays a ColorPickerDialog's events into the caption being edited, for one of four targets
 * picked by mode: 0 text color, 1 stroke, 2 shadow, 3 background. Live text and stroke changes are
 * posted to the fragment's layout as TextColorRunnable or StrokeColorRunnable, while shadow and
 * background changes are written at once. Each path marks the color type as 2, sets operType and
 * reports the WordInfo through the timeline callback. On dismiss, the dialog's final color, type
 * and width go to a posted DismissRunnable.
 */
package com.cylerix.function.subtitle;

import static com.cylerix.function.subtitle.SubTextColorFragment.callbackOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.captionHandlerOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.layoutOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.sortApiOf;
import static com.cylerix.function.subtitle.SubTextColorFragment.wordInfoOf;

import com.cylerix.view.dialog.ColorPickerDialog;

import app.editor.log.UiLogger;

public class ColorPickerCallback implements ColorPickerDialog.OnClickListener {
    public final SubTextColorFragment fragment;
    public final int mode;
    /**
     * Width supplied by whoever opened the picker. Live stroke and shadow changes use it, while
     * dismissal uses the dialog's own width instead.
     */
    public final float width;
    /**
     * Shadow flag read from the WordInfo when the picker opened. DismissRunnable ORs it with the
     * flag as it stands at close.
     */
    public final boolean shadow;

    @Override
    public void onColorChange(int color) {
        UiLogger.logLink("##################### onColorChange:" + color);
        if (this.mode == 0) {
            layoutOf(fragment).post(new TextColorRunnable(this, color));
        } else if (this.mode == 1) {
            layoutOf(fragment).post(new StrokeColorRunnable(this, color));
        } else if (this.mode == 2) {
            wordInfoOf(fragment).setShadowColor(color);
            wordInfoOf(fragment).setShadowWidth(this.width);
            wordInfoOf(fragment).setShadow(true);
            // A live shadow pick puts the same color in both flower shadow slots and forces the
            // shadow on.
            wordInfoOf(fragment).setFlowerShadowColor(true, color, color);
            wordInfoOf(fragment).setShadowColorType(2);
            wordInfoOf(fragment).operType = 2;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
        } else if (this.mode == 3) {
            wordInfoOf(fragment).setBackground(color);
            wordInfoOf(fragment).setBackGroundColorType(2);
            wordInfoOf(fragment).operType = 3;
            callbackOf(fragment).onItemSorted(captionHandlerOf(fragment).getCurrentMode(), wordInfoOf(fragment), sortApiOf(fragment), false);
        }
    }

    public ColorPickerCallback(SubTextColorFragment fragment, int mode, float width, boolean shadow) {
        this.fragment = fragment;
        this.mode = mode;
        this.width = width;
        this.shadow = shadow;
    }

    /**
     * Does nothing; only onColorChange and onDismiss change the caption.
     */
    @Override
    public void onSure() {
    }

    @Override
    public void onDismiss(int color, int colorType, float width) {
        // Final values come from the dialog, so the color type and width here can differ from the
        // live path's fixed 2 and the opener's width.
        layoutOf(fragment).post(new DismissRunnable(this, color, colorType, width));
    }

}
