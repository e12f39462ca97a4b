/*
 * One method reads a rotation angle back from a Matrix. The other rescales a rectangle about its
 * centre by factors derived from a rotation angle. Both log their result under the tag "angel".
 */
package com.syvitia.video.ae.template.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

public class RotationUtil {
    public static float getRotationAngle(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // values[0] is the x scale and values[1] the x skew. For setRotate(30) they are about
        // 0.866 and -0.5, atan2 gives -30 degrees, and the negation returns 30.
        float tx = values[0];
        float a = values[1];
        float angel = (float) -Math.toDegrees(Math.atan2(a, tx));
        Log.d("angel", "show angel " + angel);
        return angel;
    }

    public static RectF fitRectForRotation(float rotation, RectF src) {
        RectF result = new RectF(src);
        // Java's % keeps the sign, so 270 gives 90 and 120 folds to 60. -30 stays -30 and takes
        // the inverse-scale branch below.
        float angel = rotation % 180;
        if (angel > 90) {
            angel = 180 - angel;
        }
        float oriW = result.width();
        float oriH = result.height();
        double tan2 = Math.tan(Math.toRadians(90 - angel));
        double tan1 = Math.tan(Math.toRadians(angel));
        float firstW = (float) ((oriH - oriW * tan1) / (tan2 - tan1));
        float secW = oriW - firstW;
        float secH = (float) (tan1 * secW);
        float firstH = (float) (tan2 * firstW);

        float shouldW = (float) Math.sqrt(secW * secW + secH * secH);
        float shouldH = (float) Math.sqrt(firstW * firstW + firstH * firstH);
        Matrix tran = new Matrix();
        if (angel < 0) {
            tran.postScale(oriW / shouldW, oriH / shouldH, result.centerX(), result.centerY());
        } else {
            tran.postScale(shouldW / oriW, shouldH / oriH, result.centerX(), result.centerY());
        }
        tran.mapRect(result);
        Log.d("angel", "show rect " + result.toString());
        return result;
    }
}
