/*
 * Computes, for each frame, the vertex, texture and 3x3 transform values that place one media
 * object on the surface, and writes them into the FMatrix. The paint area is the media's parent
 * size when set, otherwise the surface size from onSizeChange. An aspect-fit crop rectangle is
 * cached and reused across frames; it is rebuilt after a size change or after onRelease. The
 * transform comes from one of three sources. A non-empty animation group list replaces any AE
 * transform. The default show-rect or rotation path runs only when neither gives values.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;
import com.syvitia.video.framework.api.listener.matrix.FMatrixDrawer;
import com.syvitia.video.premiere.api.model.EAnimationGroup;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

import java.util.List;

public class MediaMatrixDrawer implements FMatrixDrawer {
    private EMediaObject media;
    /**
     * Set by onSizeChange to whether the surface dimensions differ from the last call; nothing in
     * this class resets it afterward.
     */
    private boolean sizeChanged = false;

    private int viewWidth;
    private int viewHeight;

    /**
     * Crop rectangle derived from the fit vertices and paint size, reused by the animation and
     * default-transform paths on later frames.
     */
    private RectF cacheRect;

    public MediaMatrixDrawer(EMediaObject emo){
        this.media = emo;
    }

    public void setMedia(EMediaObject emo){
        this.media = emo;
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onSizeChange(int surfaceWidth, int surfaceHeight) {
        sizeChanged = (viewHeight != surfaceHeight || viewWidth != surfaceWidth) ? true : false;
        viewWidth = surfaceWidth;
        viewHeight = surfaceHeight;
    }

    @Override
    public void onDrawFrame(FMatrix fMatrix, long currentPts,long timeStart,long timeEnd) {
        fMatrix.setAlpha(media.getAlpha());

        // In rotate clip mode the visible width and height are swapped below, so the image is
        // fitted against the paint area turned by 90 degrees.
        boolean isRotate = media.isClipModeRotate();

        float imgW, imgH;
        RectF clipRect = media.getClipRectF();
        // A missing or zero-width clip rectangle falls back to the media's full width and height.
        if(clipRect==null || 0==clipRect.width()){
            imgW = media.getWidth();
            imgH = media.getHeight();
        }else{
            imgW = clipRect.width();
            imgH = clipRect.height();
        }

        float wPaint, hPaint;
        PointF parentSize = media.getParentSize();
        // A null or (0,0) parent size means no parent, so the view size from onSizeChange is used
        // instead.
        if (parentSize != null && !parentSize.equals(0, 0)) {
            String _parentSize = "MediaMatrix parentSize" + " " + parentSize.toString();
            wPaint = parentSize.x;
            hPaint = parentSize.y;
        }else{
            wPaint = viewWidth;
            hPaint = viewHeight;
        }
        float wVisable = isRotate ? hPaint : wPaint;
        float hVisable = isRotate ? wPaint : hPaint;

        float[] vertices = MediaTransformUtils.getAspectFitVertices(wVisable, hVisable,
                imgW, imgH,
                media.getAspectRatioFitMode());
        if (vertices != null) {
            // Vertex coordinates and the crop rect are written only on the first frame, or after a
            // size change or release; otherwise the earlier vertices and cacheRect stay in effect.
            if (cacheRect == null || sizeChanged) {
                fMatrix.setVertexCoord(vertices);
                // The absolute first two vertex values are the half-extents of the fitted quad,
                // which computeCropRect relates to the paint size.
                cacheRect = MediaTransformUtils.computeCropRect(Math.abs(vertices[0]), Math.abs(vertices[1]), wPaint, hPaint);
                String _cacheRectF = "MediaMatrix CacheRectF" + " " + cacheRect.toString() + "asp:" + cacheRect.width() / cacheRect.height();
            }
        }

        float[] texCoords = MediaTransformUtils.getTexCoords(media);
        if (texCoords != null) {
            fMatrix.setTextureCoord(texCoords);
        }

        float[] matrixValues = null;
        // The AE transform is built in the order rotate, scale, translate. Translation is a
        // fraction of the paint size, so t=(0.1, 0.2) on a 1000x500 paint area moves the image by
        // (100, 100).
        if (media.isAeTransform()){
            matrixValues = new float[9];
            Matrix matrix = new Matrix();
            matrix.postRotate(media.getAngleTransform());

            PointF s = media.getScaleTransform();
            if(null!=s){
                matrix.postScale(s.x, s.y);
            }

            PointF t = media.getTranslateTransform();
            if(null!=t){
                matrix.postTranslate(t.x*wPaint, t.y*hPaint);
            }

            matrix.getValues(matrixValues);
        }

        List<EAnimationGroup> animGroupList = media.getAnimGroupList();
        // Only the first animation group is used, and its result overwrites any AE matrix computed
        // above.
        if (null != animGroupList && animGroupList.size() != 0) {
            // Animation time is relative to the clip start, so a frame at pts 5000 in a clip
            // starting at 3000 samples the animation at 2000.
            long curTime = currentPts - timeStart;
            matrixValues = MediaTransformUtils.getInterpolatedMatrixValues(animGroupList.get(0), cacheRect, curTime, (int) wPaint, (int) hPaint);
        }

        // set default animation
        if (null == matrixValues) {
            // The rotate path scales the whole image around its angle, and the default scale
            // animation adds to a base factor of 1.0.
            if (isRotate) {
                float scaleFactor = 0;
                if (media.isPlayImageDefaultAnimation()) {
                    scaleFactor = media.getImageScaleAnimation(0.0f, currentPts, timeStart, timeEnd);
                }
                matrixValues = MediaTransformUtils.buildTransformMatrixValues(media.getShowAngle(), wPaint, hPaint, 1.0f + scaleFactor);
            } else {
                RectF showRect = media.getShowRectF();

                if (media.isPlayImageDefaultAnimation()) {

                    float scaleFactor = media.getImageScaleAnimation(0.0f, currentPts, timeStart, timeEnd);

                    // With no usable show rect, a copy of the cached crop rect is used, so the
                    // inset below never changes cacheRect itself.
                    RectF showRectF = (showRect ==  null || showRect.isEmpty()) ? new RectF(cacheRect) : showRect;
                    RectF rectDefaultAnimScale = new RectF(showRectF);
                    // A negative inset grows the rect by scaleFactor/2 on every side; a factor of
                    // 0.2 widens and heightens it by 0.2 in total.
                    rectDefaultAnimScale.inset(-scaleFactor / 2, -scaleFactor / 2);
                    matrixValues = MediaTransformUtils.getMatrixValues(rectDefaultAnimScale, cacheRect, media.getShowAngle(), wPaint, hPaint);

                } else {
                    matrixValues = MediaTransformUtils.getMatrixValuesUnflipped(showRect, cacheRect, media.getShowAngle(), wPaint, hPaint);
                }
            }
        }

        // The FMatrix transform is left unchanged when no source produced values.
        if(null!=matrixValues){
            fMatrix.setSkMatrix(matrixValues, wPaint, hPaint);
        }
    }

    @Override
    public void onRelease() {
        // Clearing the cache forces the next frame to recompute vertices and the crop rect, even
        // if the size is unchanged.
        cacheRect = null;
    }

}
