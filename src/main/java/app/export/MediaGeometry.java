/*
 * Geometry helpers for placing media and annotations on a canvas. applyAnimationTransform rotates,
 * scales and moves an annotation's corners, which are kept as fractions of the canvas, and returns
 * the resulting angle. fitRectToMedia computes a normalized rectangle that fits a media item into
 * the canvas, allowing for a 90 or 270 degree display rotation.
 */
package app.export;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.utils.MiscUtils;

public class MediaGeometry {
    /**
     * Corners are stored as 0..1 fractions and scaled to pixels here. With no rotation, scale or
     * move, nothing changes and startAngle is returned. Otherwise the box is un-rotated by
     * startAngle about its centre to recover an axis-aligned rectangle, then rotated by startAngle
     * + deltaAngle, scaled and translated, and the mapped corners are normalized back; startAngle
     * 30 with deltaAngle 15 returns 45.
     */
    public static float applyAnimationTransform(int mode, AnimationObject object, int tx, int ty, int width, int height, float deltaAngle, float startAngle, float scale) {
        if (deltaAngle != 0 || scale != 1.0 || tx != 0 || ty != 0) {
            Point lt = new Point(
                    (int) (object.getLt().x * width),
                    (int) (object.getLt().y * height));
            Point rt = new Point(
                    (int) (object.getRt().x * width),
                    (int) (object.getRt().y * height));
            Point rb = new Point(
                    (int) (object.getRb().x * width),
                    (int) (object.getRb().y * height));
            PointF pc = new PointF((lt.x + rb.x) / 2f, (lt.y + rb.y) / 2f);
            Matrix matrix = new Matrix();
            RectF rf;
            // Equal y on the top-left and top-right corners means there is no rotation to undo, so
            // the rectangle is taken directly.
            if (lt.y == rt.y) {
                rf = new RectF(lt.x, lt.y, rb.x, rb.y);
            } else {
                matrix.setRotate(-startAngle, pc.x, pc.y);
                float pt[] = new float[]{
                        lt.x, lt.y
                };
                float pb[] = new float[]{
                        rb.x, rb.y
                };
                float tarpt[] = new float[2];
                float tarpb[] = new float[2];
                matrix.mapPoints(tarpt, pt);
                matrix.mapPoints(tarpb, pb);
                rf = new RectF(tarpt[0], tarpt[1], tarpb[0], tarpb[1]);
            }
            float pts[] = new float[]{
                    rf.left, rf.top
            };
            float ptr[] = new float[]{
                    rf.right, rf.top
            };
            float plb[] = new float[]{
                    rf.left, rf.bottom
            };
            float prb[] = new float[]{
                    rf.right, rf.bottom
            };
            matrix.reset();
            float newDeltaAngle = startAngle + deltaAngle;
            // Rotation and scale share the rectangle's centre, and translation comes last, so the
            // box turns and grows in place before it moves.
            matrix.setRotate(newDeltaAngle, rf.centerX(), rf.centerY());
            if (scale != 1.0) {
                matrix.postScale(scale, scale, rf.centerX(), rf.centerY());
            }
            // tx and ty are in pixels and become fractions after normalizing; tx 100 on a
            // 1000-wide canvas shifts x by 0.1.
            if (tx != 0 || ty != 0) {
                matrix.postTranslate(tx, ty);
            }
            float tarpts[] = new float[2];
            float tarptr[] = new float[2];
            float tarplb[] = new float[2];
            float tarprb[] = new float[2];
            matrix.mapPoints(tarpts, pts);
            matrix.mapPoints(tarptr, ptr);
            matrix.mapPoints(tarplb, plb);
            matrix.mapPoints(tarprb, prb);
            // Corners are passed in the order top-left, top-right, bottom-left, bottom-right.
            object.setCorners(
                    new PointF(tarpts[0] / width, tarpts[1] / height),
                    new PointF(tarptr[0] / width, tarptr[1] / height),
                    new PointF(tarplb[0] / width, tarplb[1] / height),
                    new PointF(tarprb[0] / width, tarprb[1] / height)
            );
            return newDeltaAngle;
        }
        return startAngle;
    }

    public static RectF fitRectToMedia(MediaObject media, int canvasWidth, int canvasHeight) {
        RectF clipRect = media.getClipRect();
        // The aspect ratio comes from the clip rect when it is non-empty, otherwise from the
        // media's own width and height.
        float videoRatio = clipRect != null && !clipRect.isEmpty() ? clipRect.width() / clipRect.height() : media.getWidth() / (media.getHeight() + 0.0f);
        RectF rectF;
        Rect viewRect = new Rect(0, 0, canvasWidth, canvasHeight);
        // At 90 or 270 degrees the displayed width and height swap, so the crop rect is scaled by
        // the smaller of canvas height over rect width and canvas width over rect height to make
        // its swapped sides fit, then divided by the canvas size to give 0..1 values.
        if (media.getShowAngle() == 90 || media.getShowAngle() == 270) {
            Rect rectVideo = MiscUtils.getCenterCropRect(videoRatio, viewRect);
            RectF rectFTemp = new RectF(rectVideo);
            float ratio = (float) viewRect.height() / rectFTemp.width();
            float ratio2 = (float) viewRect.width() / rectFTemp.height();
            float ratio3 = Math.min(ratio, ratio2);
            rectFTemp = MiscUtils.scaleRectAroundCenter(rectFTemp, ratio3, ratio3);
            rectFTemp.left /= viewRect.width();
            rectFTemp.right /= viewRect.width();
            rectFTemp.top /= viewRect.height();
            rectFTemp.bottom /= viewRect.height();
            rectF = rectFTemp;

        } else {
            rectF = MiscUtils.getNormalizedCropRect(videoRatio, viewRect);
        }
        return rectF;
    }
}
