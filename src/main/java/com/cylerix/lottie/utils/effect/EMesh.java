/*
 * Holds a grid of (meshWidth+1) by (meshHeight+1) vertices and fills it by bilinear blending of
 * four corner pins. setPin copies the corner positions, and update writes each vertex as
 * interleaved x, y floats in row-major order into verts. Subclasses replace update while reusing
 * the pins, the size and the lerp helpers.
 */
package com.cylerix.lottie.utils.effect;

import android.graphics.PointF;

public class EMesh {

    private static final String MESH_NAME = "Mesh";

    public final static int DEFAULT_MESH_WIDTH = 15;//网格默认宽，若需要修改则在其子类构造函数传入

    public final static int DEFAULT_MESH_HEIGHT = 15;//网格默认高，若需要修改则在其子类构造函数传入

    public String name = MESH_NAME;

    public PointF pinTopLeft = new PointF();
    public PointF pinTopRight = new PointF();
    public PointF pinBottomLeft = new PointF();
    public PointF pinBottomRight = new PointF();


    public final int meshWidth, meshHeight;
    public final float[] verts;

    public EMesh() {
        this(DEFAULT_MESH_WIDTH, DEFAULT_MESH_HEIGHT);
    }

    public EMesh(int u, int v) {
        this.meshWidth = u;
        this.meshHeight = v;
        // Two floats per vertex; the default 15 by 15 gives 16 by 16 points, so 512 floats.
        this.verts = new float[(u + 1) * (v + 1) * 2];
    }

    public int getMeshHeight() {
        return meshHeight;
    }

    public int getMeshWidth() {
        return meshWidth;
    }

    /**
     * Returns the live array, not a copy, so its contents change on the next update.
     */
    public float[] getVerts() {
        return verts;
    }

    /**
     * returns a new PointF that is somewhere between start and finish
     *
     * @param mixValue 0 to 1 value is where between start and finish you want the new point returned
     * @return a new PointF between start and end
     */
    public PointF lerpPoint(PointF start, PointF end, float mixValue) {
        return new PointF(start.x + (end.x - start.x) * mixValue, start.y + (end.y - start.y) * mixValue);
    }

    /**
     * modifies 'start' to specific point
     */
    public PointF modifyLerpPoint(PointF start, PointF end, float mixValue) {
        // Overwrites start, so callers must own that point; EBezierMesh passes only points it has
        // just created.
        start.x = start.x + (end.x - start.x) * mixValue;
        start.y = start.y + (end.y - start.y) * mixValue;
        return start;
    }

    public synchronized void setPin(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {

        this.pinTopLeft.set(topLeft.x, topLeft.y);
        this.pinTopRight.set(topRight.x, topRight.y);
        this.pinBottomLeft.set(bottomLeft.x, bottomLeft.y);
        this.pinBottomRight.set(bottomRight.x, bottomRight.y);

    }

    public synchronized void update() {
        final int rows = getMeshHeight() + 1;
        final int cols = getMeshWidth() + 1;

        for (int r = 0; r < rows; r++) {
            // t runs from 0 to 1 down the rows; with 16 rows, row 5 gives t = 1/3, a third of the
            // way from the top pins to the bottom pins.
            final float t = (float) r / (rows - 1);
            final PointF a1 = lerpPoint(pinTopLeft, pinBottomLeft, t);
            final PointF a2 = lerpPoint(pinTopRight, pinBottomRight, t);

            for (int c = 0; c < cols; c++) {
                final PointF p = lerpPoint(a1, a2, (float) c / (cols - 1));
                // Vertex (r, c) lands at index (r*cols + c)*2; with 16 columns, r = 1 and c = 2
                // write x at 36 and y at 37.
                verts[(r * cols + c) * 2] = p.x;
                verts[(r * cols + c) * 2 + 1] = p.y;
            }
        }

    }
}
