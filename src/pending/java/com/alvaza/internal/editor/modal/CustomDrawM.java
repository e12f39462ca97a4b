/*
 * Base for items whose frames come from a subclass's draw method rather than from image bytes. The
 * constructor stores the item's current id as four little-endian bytes in a 1x1 image through the
 * parent's setData. It then resets the id to 0 and sets drawing flag 2. Any later setData call is
 * routed to setMediaSourceBytes, which always throws, so that data cannot be replaced.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {
    /**
     * Divisor for integer progress: 1000 * 100000 = 1e8, so draw(canvas, 50000000) reaches the
     * abstract draw with 0.5f.
     */
    private final float scale = 1000 * 100000.0f;

    private CustomDrawM() {
    }

    @Override
    public int getType() {
        return 8;
    }

    public CustomDrawM(int duration) {
        // getId() is read here, before setId(0) below, so the bytes hold the id the item had at
        // construction.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();
        byteBuffer.putInt(getId());
        // super.setData calls ImageObject's version directly, bypassing this class's override that
        // throws.
        super.setData(byteBuffer.array(), 1, 1);
        setDuration(duration);
        setId(0);
        setAnimationType(VisualM.AnimationType.STATIC);
        setDrawingEnabled(true);

    }

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor p) {
        // The parent's fitting runs first; width, height and rect are then set to cover the full
        // viewport.
        super.onSizeChanged(width, height, p);
        setWidth(width);
        setHeight(height);
        setRect(new Rect(0, 0, width, height));
    }

    public abstract void draw(Canvas canvas, float progress);

    public final void draw(Canvas canvas, int progress) {
        draw(canvas, progress / scale);
    }


    public final CustomDrawM setMediaSourceBytes(byte[] bytes, int width,
                                                 int height) {
        // Always throws, so the setData override below never stores data on this type.
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public ImageObject setData(byte[] bytes, int width, int height) {
        return setMediaSourceBytes(bytes, width, height);
    }

    public void setDrawingEnabled(boolean enabled) {
        if (enabled) {
            addFlags(2L);
        } else {
            removeFlags(2L);
        }
    }

    /**
     * Releases the item before the inherited finalizer runs; the finally block makes
     * super.finalize run even if release throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
