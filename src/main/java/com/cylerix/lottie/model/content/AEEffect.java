package com.cylerix.lottie.model.content;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * What an effect render draws through: the layer's content, drawn with the effect's paint or as
 * a bitmap mesh. Each returns whether anything was drawn.
 */
public interface AEEffect {
    boolean draw(Canvas canvas, Paint paint);

    boolean drawBitmapMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint);
}
