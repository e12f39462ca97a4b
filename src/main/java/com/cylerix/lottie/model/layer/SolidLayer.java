package com.cylerix.lottie.model.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Any other layer: a solid draws its colour over its size; null, shape and text layers only carry a
 * transform here.
 */
class SolidLayer extends BaseLayer {
    SolidLayer(Layer layerModel, CompositionLayer parentComposition) {
        super(layerModel, parentComposition);
    }

    @Override
    int drawContent(Canvas canvas, Matrix matrix, float frame, float alpha) {
        if (layerModel.type != Layer.TYPE_SOLID) {
            return 0;
        }
        canvas.save();
        canvas.concat(matrix);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layerModel.solidColor);
        paint.setAlpha((int) (alpha * android.graphics.Color.alpha(layerModel.solidColor)));
        canvas.drawRect(0, 0, layerModel.width, layerModel.height, paint);
        canvas.restore();
        return 1;
    }
}
