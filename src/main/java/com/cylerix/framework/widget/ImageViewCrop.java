/*
 * Image view that scales its drawable to cover a target area, keeping the aspect ratio and
 * cropping the overflow; the area comes from setTargetSize or else the padded view size. alignMode
 * picks the visible part: 0 keeps the top or left edge, 1 centres, 2 keeps the bottom edge on
 * vertical overflow, and any non-zero mode centres horizontal overflow. Drawables without an
 * intrinsic size fall back to FIT_XY stretching.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewCrop extends AppCompatImageView {

    public int targetWidth, targetHeight, alignMode = 0;

    public ImageViewCrop(Context context) {
        super(context);
    }

    public ImageViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b)
    {
        // Before super.setFrame, getWidth and getHeight still hold the previous frame; the call in
        // onLayout runs after the frame is set and uses the new size.
        applyCropMatrix();
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        applyCropMatrix();
    }

    public final void applyCropMatrix()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }

        int originalW = drawable.getIntrinsicWidth();
        int originalH = drawable.getIntrinsicHeight();
        if (originalW <= 0 || originalH <= 0)
        {
            if (getScaleType() != ScaleType.FIT_XY)
                setScaleType(ScaleType.FIT_XY);
            return;
        }

        if (getScaleType() != ScaleType.MATRIX)
            setScaleType(ScaleType.MATRIX);

        Matrix m = getImageMatrix();

        // without a target size the padded view size is used
        int width = targetWidth;
        if (width == 0)
            width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = targetHeight;
        if (height == 0)
            height = getHeight() - getPaddingTop() - getPaddingBottom();

        float scale;
        float translateX = 0.0f;
        float translateY = 0.0f;

        // This cross-multiplied aspect comparison is true when the image is relatively taller than
        // the area. Example: a 400×800 image in a 200×200 area scales by 0.5 to 200×400, and mode
        // 1 shifts it up by 100.
        if (originalW * height <= originalH * width)   // fit width, shift vertically
        {
            scale = (float)width / (float)originalW;

            if (alignMode == 1)
                translateY = (height - scale * originalH) / 2.0f;
            else if (alignMode == 2)
                translateY = height - scale * originalH;            // align bottom
        }
        else   // fit height, shift horizontally
        {
            scale = (float)height / (float)originalH;

            if (alignMode != 0)
                translateX = (width - scale * originalW) / 2.0f;
        }

        // setScale resets the matrix before the translation, so repeated calls don't accumulate.
        m.setScale(scale, scale);
        if (translateY != 0.0f || translateX != 0.0f)
            m.postTranslate(translateX, translateY);
        setImageMatrix(m);
    }

    /**
     * Mode and size changes aren't applied here; they take effect on the next frame or layout.
     */
    public void setAlignMode(int mode)
    {
        alignMode = mode;
    }

    public void setTargetSize(int w, int h)
    {
        targetWidth  = w;
        targetHeight = h;
    }
}
