/*
 * Holds the state shared by matrix drawers: the base size used to scale pixel positions into
 * vertex coordinates, and the bounds, animation data and corner-pin parameter that setters fill in
 * before drawing. Init and release do nothing, and onSizeChange records the view size.
 */
package vdeg.aetp;

import android.content.Context;
import android.graphics.RectF;

import com.cylerix.lottie.model.AnimData;
import com.syvitia.video.framework.api.listener.matrix.FMatrixDrawer;

public abstract class MatrixDrawerBase implements FMatrixDrawer {

    public int viewWidth;
    public int viewHeight;
    public RectF bounds;
    /**
     * Subclasses read alpha and matrix from this without a null check, so setAnimData must be
     * called before the first frame.
     */
    public AnimData animData = null;
    public FloatArrayParameter cornerPin = null;
    public final int baseWidth;
    public final int baseHeight;

    public MatrixDrawerBase(int base_width, int base_height) {
        baseWidth = base_width;
        baseHeight = base_height;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setAnimData(AnimData animData) {
        this.animData = animData;
    }

    public void setCornerPin(FloatArrayParameter cornerPin) {
        this.cornerPin = cornerPin;
    }

    @Override
    public void onInit(Context context) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onSizeChange(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
}
