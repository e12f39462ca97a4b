package com.syvitia.video.premiere.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Nine-patch drawables built from a plain bitmap and one stretchable region.
 */
public class NinePatchUtils {
    private static final int NO_COLOR = 0x00000001;

    /**
     * The bitmap stretches between left..right horizontally and top..bottom vertically; the rest
     * keeps its size.
     */
    public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap bitmap, int top, int left,
                                                            int bottom, int right, String srcName) {
        // Res_png_9patch layout: flags, x/y div counts, colour count, offsets, padding, divs, colours.
        ByteBuffer chunk = ByteBuffer.allocate(4 + 4 * 7 + 4 * 4 + 4 * 9).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(0);
        chunk.putInt(left).putInt(right);
        chunk.putInt(top).putInt(bottom);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(NO_COLOR);
        }
        return new NinePatchDrawable(res, bitmap, chunk.array(), new Rect(), srcName);
    }
}
