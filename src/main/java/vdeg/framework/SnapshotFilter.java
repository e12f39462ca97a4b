/*
 * Draws the input texture through FxaaScript at the filter's size, then reads the drawn pixels
 * back into a Bitmap. getSnapshot returns the latest capture, or null before any draw.
 */
package vdeg.framework;

import android.graphics.Bitmap;

/**
 * Filter to capture current frame to Bitmap
 */
public class SnapshotFilter extends DefaultOffscreenRenderer {

    private Bitmap snapshot = null;

    public SnapshotFilter() {
        super(new DefaultVertexScript(), new FxaaScript(), false);
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTexture2D();
        // Capturing after the draw lets glReadPixels see this frame's output; each draw replaces
        // the previous Bitmap.
        snapshot = FrameGrabber2.captureBitmap(getWidth(), getHeight());
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        getRenderHelper().activateTexture2D(textureId, 0, "inputImageTexture");
        getRenderHelper().setFloatVec2("FBS",new float[]{getWidth(),getHeight()});
    }

    @Override
    public void release() {
        super.release();
    }

    // 返回最近一次抓取的帧
    public Bitmap getSnapshot() {
        return snapshot;
    }
}
