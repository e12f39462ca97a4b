package com.cylerix.lottie.model;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A layer's state in the frame being drawn: its matrix into composition pixels, its outline there
 * and its opacity (0..1).
 */
public class AnimData {
    private final Matrix matrix;
    private final RectF outLine;
    private final float alpha;

    public AnimData(Matrix matrix, RectF outLine, float alpha) {
        this.matrix = matrix;
        this.outLine = outLine;
        this.alpha = alpha;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getOutLine() {
        return outLine;
    }

    public float getAlpha() {
        return alpha;
    }
}
