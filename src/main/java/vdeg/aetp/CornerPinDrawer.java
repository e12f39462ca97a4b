/*
 * Positions a layer each frame from its animation data. It sets the alpha, takes four corners
 * either from a corner-pin parameter or from the source rectangle, maps them through the animation
 * matrix, and scales them into vertex coordinates using the base size. Without a matrix, the frame
 * gets only the new alpha.
 */
package vdeg.aetp;

import android.graphics.Matrix;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;

public class CornerPinDrawer extends MatrixDrawerBase {

    /**
     * Scratch buffer of four x,y pairs, overwritten on every frame.
     */
    private final float[] corners = new float[8];

    private final int sourceWidth;

    private final int sourceHeight;

    public CornerPinDrawer(int width, int height, int sourceWidth, int sourceHeight) {
        super(width, height);
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    @Override
    public void onDrawFrame(FMatrix modal, long layerStartTime, long layerEndTime, long currentTime) {
        modal.setAlpha(animData.getAlpha());
        Matrix matrix = animData.getMatrix();
        if (matrix == null) {
            return;
        }
        // Pin values are read as at least eight floats in the same corner order as the default
        // below; a shorter array throws ArrayIndexOutOfBoundsException.
        if (cornerPin != null && cornerPin.getValues() != null) {
            float[] pinCorners = cornerPin.getValues();
            corners[0] = pinCorners[0];
            corners[1] = pinCorners[1];
            corners[2] = pinCorners[2];
            corners[3] = pinCorners[3];
            corners[4] = pinCorners[4];
            corners[5] = pinCorners[5];
            corners[6] = pinCorners[6];
            corners[7] = pinCorners[7];
        } else {
            // Default corners are (0,0), (0,h), (w,h), (w,0), using the source width and height.
            corners[0] = 0;
            corners[1] = 0;
            corners[2] = 0;
            corners[3] = sourceHeight;
            corners[4] = sourceWidth;
            corners[5] = sourceHeight;
            corners[6] = sourceWidth;
            corners[7] = 0;
        }
        matrix.mapPoints(corners);
        // map pixel coordinates to the -1..1 vertex range
        for (int i = 0; i < corners.length; i++) {
            if (i % 2 == 0) {
                // With baseWidth 1080, x 0 gives -1, 540 gives 0 and 1080 gives 1; y uses
                // baseHeight the same way and is not flipped.
                corners[i] = 2 * corners[i] / baseWidth - 1;
            } else {
                corners[i] = 2 * corners[i] / baseHeight - 1;
            }
        }
        // Reorders the corners as pairs 1, 2, 0, 3; for the default corners that is (0,h), (w,h),
        // (0,0), (w,0) before mapping.
        modal.setVertexCoord(new float[]{
                corners[2], corners[3],
                corners[4], corners[5],
                corners[0], corners[1],
                corners[6], corners[7]
        });
    }
}
