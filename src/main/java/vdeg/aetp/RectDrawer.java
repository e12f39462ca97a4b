/*
 * Places a layer from its bounds. Each frame it sets the alpha, takes the four corners of the
 * bounds, maps them through the animation matrix and scales them into vertex coordinates using the
 * base size.
 */
package vdeg.aetp;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;

public class RectDrawer extends MatrixDrawerBase {

    private final float[] corners = new float[8];

    public RectDrawer(int width, int height) {
        super(width, height);
    }

    @Override
    public void onDrawFrame(FMatrix modal, long layerStartTime, long layerEndTime, long currentTime) {
        modal.setAlpha(animData.getAlpha());
        Matrix matrix = animData.getMatrix();

        // Alpha is already applied; with no matrix, or null or empty bounds, no vertex coordinates
        // are set for that frame.
        if (bounds == null || bounds.isEmpty() || matrix == null) {
            return;
        }
        // Corners go in the order (left,top), (left,bottom), (right,bottom), (right,top); the
        // output below reorders them to (left,bottom), (right,bottom), (left,top), (right,top).
        corners[0] = bounds.left;
        corners[1] = bounds.top;
        corners[2] = bounds.left;
        corners[3] = bounds.bottom;
        corners[4] = bounds.right;
        corners[5] = bounds.bottom;
        corners[6] = bounds.right;
        corners[7] = bounds.top;
        matrix.mapPoints(corners);

        // map pixel coordinates to the -1..1 vertex range
        for (int i = 0; i < corners.length; i++) {
            if (i % 2 == 0) {
                // With baseWidth 720, a mapped x of 720 gives 1, 360 gives 0 and 0 gives -1.
                corners[i] = 2 * corners[i] / baseWidth - 1;
            } else {
                corners[i] = 2 * corners[i] / baseHeight - 1;
            }
        }
        modal.setVertexCoord(new float[]{
                corners[2], corners[3],
                corners[4], corners[5],
                corners[0], corners[1],
                corners[6], corners[7]
        });
    }

}
