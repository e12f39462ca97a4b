/*
 * Fills a grid of vertex positions shaped by a Bezier patch. The left and right edges follow cubic
 * curves through the corner pins and handles 1, 3, 5 and 7, and handles 0, 2, 4 and 6 are blended
 * row by row into inner control points. Callers set the corners with setPin and the handles with
 * setBezier, then call update, which writes the inherited verts array; these three methods share
 * the instance lock.
 */
package com.cylerix.lottie.utils.effect;

import android.graphics.PointF;

public class EBezierMesh extends EMesh {

    private static final String BEZIER_MESH_NAME = "BezierMesh";

    public final static int DEFAULT_BEZIER_WIDTH = 15;//控制点默认宽，若需要修改则在其子类构造函数传入

    public final static int DEFAULT_BEZIER_HEIGHT = 15;//控制点默认高，若需要修改则在其子类构造函数传入

    private final PointF handle0 = new PointF(), handle1 = new PointF();
    private final PointF handle2 = new PointF(), handle3 = new PointF();
    private final PointF handle4 = new PointF(), handle5 = new PointF();
    private final PointF handle6 = new PointF(), handle7 = new PointF();
    /**
     * These arrays hold the pin objects themselves, not copies, so values that setPin writes in
     * place reach update; assigning new objects to the public pin fields would leave these arrays
     * pointing at the old ones.
     */
    private final PointF[] leftCurve, rightCurve;

    public EBezierMesh() {
        this(DEFAULT_BEZIER_WIDTH, DEFAULT_BEZIER_HEIGHT);
    }


    public EBezierMesh(int width, int height) {
        super(width, height);
        this.name = BEZIER_MESH_NAME;
        leftCurve = new PointF[]{pinTopLeft, handle1, handle5, pinBottomLeft};
        rightCurve = new PointF[]{pinTopRight, handle3, handle7, pinBottomRight};
    }

    // Evaluates a cubic Bezier curve at t by repeated interpolation
    private PointF evaluateCurve(PointF[] curve, float t) {

        final PointF a1 = curve[0], a2 = curve[1];
        final PointF b1 = curve[2], b2 = curve[3];

        final PointF a3 = lerpPoint(a1, a2, t);
        final PointF a4 = lerpPoint(a2, b1, t);
        final PointF a5 = lerpPoint(b1, b2, t);

        modifyLerpPoint(a3, a4, t);
        modifyLerpPoint(a4, a5, t);

        // The three in-place steps reduce the four points to one; the result is a freshly created
        // point, so the points of the passed curve are never changed.
        return modifyLerpPoint(a3, a4, t);
    }

    public synchronized void setBezier(PointF h0, PointF h1, PointF h2, PointF h3, PointF h4, PointF h5, PointF h6, PointF h7) {
        handle0.set(h0);
        handle1.set(h1);
        handle2.set(h2);
        handle3.set(h3);
        handle4.set(h4);
        handle5.set(h5);
        handle6.set(h6);
        handle7.set(h7);
    }

    @Override
    public synchronized void update() {
        final int rows = getMeshHeight() + 1;
        final int cols = getMeshWidth() + 1;

        PointF[] curve = new PointF[4];

        for (int r = 0; r < rows; r++) {
            final float t = (float) r / (rows - 1);

            final PointF a1 = evaluateCurve(leftCurve, t);
            final PointF a2 = evaluateCurve(rightCurve, t);

            // Inner controls slide from the top handles 0 and 2 to the bottom handles 4 and 6 as t
            // goes from 0 to 1.
            final PointF b1 = lerpPoint(handle0, handle4, t);
            final PointF b2 = lerpPoint(handle2, handle6, t);

            for (int c = 0; c < cols; c++) {
                curve[0] = a1;
                curve[1] = b1;
                curve[2] = b2;
                curve[3] = a2;

                // Each column samples a cubic running across the row: left edge point, two inner
                // controls, right edge point.
                final PointF p = evaluateCurve(curve, (float) c / (cols - 1));
                verts[(r * cols + c) * 2] = p.x;
                verts[(r * cols + c) * 2 + 1] = p.y;
            }
        }
    }
}
