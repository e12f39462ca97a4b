/*
 * Computes per-frame drawing data for media: it finds the two keyframes that bracket a timestamp,
 * turns the time into a 0..1 progress value, and blends their position, size, rotation, alpha or
 * scale linearly. Blended or fixed rectangles go through buildMediaMatrix to become the nine
 * values of an Android Matrix. The remaining methods build quad vertices for aspect fitting,
 * texture coordinates for clipping and flipping, and a centered crop rect. Every method is static
 * and they share no state.
 */
package com.syvitia.video.premiere.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syvitia.video.premiere.api.model.EAnimationGroup;
import com.syvitia.video.premiere.api.model.EAnimationObject;
import com.syvitia.video.premiere.api.model.EAnimationParameter;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.api.model.type.EFlipType;

import java.util.List;

public class MediaTransformUtils {

    /**
     * Not clamped, so factors outside 0..1 extrapolate; for example lerp(10, 30, 0.25) = 10 + 0.25
     * * 20 = 15.
     */
    private static float lerp(float startValue, float endValue, float factor) {
        return startValue + factor * (endValue - startValue);
    }

    /**
     * Keyframe times are scaled by 1000 and truncated to long before being compared with
     * desiredTime. With keyframes at 1.0 and 3.0 (1000 and 3000) and desiredTime 1500, progress is
     * 500 / 2000 = 0.25. Callers reach this only after findKeyframeIndex, which ensures time1 <=
     * desiredTime < time2, so the divisor is positive.
     */
    private static float getKeyframeProgress(long desiredTime, EAnimationObject keyframe1, EAnimationObject keyframe2) {
        long time1 = (long) (keyframe1.getAtTime() * 1000f);
        long time2 = (long) (keyframe2.getAtTime() * 1000f);
        float progress = (desiredTime - time1) * 1.0f / (time2 - time1);
        return progress;
    }

    //get the keyframe's index through the media's timestamp
    private static int findKeyframeIndex(List<EAnimationObject> animationObjects, long desiredTime) {
        // Scans consecutive keyframe pairs for a half-open interval [start, end) that contains
        // desiredTime and returns the index of its first keyframe. With times 0, 1000 and 2000,
        // desiredTime 1000 gives index 1, not 0. A time before the first keyframe, or at or after
        // the last, gives -1. If the list is out of order, the first matching pair wins.
        int index1 = 0;
        int index2 = 1;
        while (index1 < (animationObjects.size() - 1)) {
            long startTime = (long) (animationObjects.get(index1).getAtTime() * 1000f);
            long endTime = (long) (animationObjects.get(index2).getAtTime() * 1000f);
            if (startTime <= desiredTime && endTime > desiredTime) {
                return index1;
            }
            index1++;
            index2++;
        }
        return -1;
    }

    /**
     * Scales by the size of rectF relative to matrixinfoRectF, rotates about the origin, then
     * translates by the offset of rectF's center from 0.5, in surface units. The post* calls apply
     * in that order. Example: a center x of 0.75 on a 1080-wide surface translates by 270. When
     * rectF is non-null with non-zero width, matrixinfoRectF must be non-null; a zero-width
     * matrixinfoRectF gives an infinite scale.
     */
    private static Matrix buildMediaMatrix(RectF rectF, RectF matrixinfoRectF, float rotateangle, float surfacW, float surfaceH, boolean xflip) {
        Matrix imageMatrix = new Matrix();
        //scale *** Frame Buffer Width/height mapping canvas
        if ((null != rectF) && (0 != rectF.width())) {
            String content = "MediaMatrix showRectF " + rectF.toString();
            float scalew = rectF.width() / matrixinfoRectF.width();
            float scaleh = rectF.height() / matrixinfoRectF.height();

            //translate coordinate system floor
            float centerX = (rectF.centerX() - 0.5f) * surfacW;
            float centerY = (rectF.centerY() - 0.5f) * surfaceH;

            imageMatrix.postScale(scalew, scaleh);
            String rotatecontent = "rotate origin" + rotateangle;
            imageMatrix.postRotate(rotateangle);
            imageMatrix.postTranslate(centerX, centerY);
        } else {
            // With no usable rect, only the rotation takes effect; the scale by 1 and the zero
            // translation leave the matrix unchanged.
            imageMatrix.postScale(1.0f, 1.0f);
            imageMatrix.postRotate(rotateangle);
            imageMatrix.postTranslate(0, 0);
        }
        return imageMatrix;
    }

    /**
     * Interpolation needs at least two keyframes and non-zero video dimensions; any failed check
     * returns the same -1 as "no bracketing pair".
     */
    private static int findKeyframeIndexValidated(List<EAnimationObject> animationObjects, long desiredTime, int videoWidth, int videoHeight) {
        if ((animationObjects == null) || animationObjects.isEmpty() || (animationObjects.size() < 2)) {
            return -1;
        }
        if ((videoWidth == 0) || (videoHeight == 0)) {
            return -1;
        }
        return findKeyframeIndex(animationObjects, desiredTime);
    }

    private static int findKeyframeIndexOrNone(List<EAnimationObject> animationObjects, long desiredTime) {
        if ((animationObjects == null) || animationObjects.isEmpty() || (animationObjects.size() < 2)) {
            return -1;
        }
        // A desiredTime of exactly zero is rejected, so interpolateParameter returns null at time
        // zero even when keyframes bracket it.
        if (0L == desiredTime) {
            return -1;
        }
        return findKeyframeIndex(animationObjects, desiredTime);
    }

    /**
     * Keyframe rects are multiplied by the video size, so their edges are scaled to pixels. The
     * returned center point is in pixels; the returned rect stays in the keyframes' own units.
     */
    public static EAnimationParameter getAnimationParameter(List<EAnimationObject> animationObjects, long desiredTime, int videoWidth, int videoHeight) {
        int index = findKeyframeIndexValidated(animationObjects, desiredTime, videoWidth, videoHeight);
        if (-1 == index) {
            return null;
        }

        EAnimationObject keyframe1 = animationObjects.get(index);
        EAnimationObject keyframe2 = animationObjects.get(index + 1);
        RectF rect1 = keyframe1.getRectPosition();
        if (rect1 == null) {
            return null;
        }
        RectF rect2 = keyframe2.getRectPosition();
        if (rect2 == null) {
            return null;
        }
        float progress = getKeyframeProgress(desiredTime, keyframe1, keyframe2);
        float width = videoWidth;
        float height = videoHeight;
        // The casts truncate each edge to whole pixels, so centers can be off by up to a pixel.
        Rect preRect = new Rect((int) (rect1.left * width), (int) (rect1.top * height),
                (int) (rect1.right * width), (int) (rect1.bottom * height));
        Rect nextRect = new Rect((int) (rect2.left * width), (int) (rect2.top * height),
                (int) (rect2.right * width), (int) (rect2.bottom * height));
        int moveX = nextRect.centerX() - preRect.centerX();
        int moveY = nextRect.centerY() - preRect.centerY();
        float centerX = preRect.centerX() + progress * moveX;
        float centerY = preRect.centerY() + progress * moveY;
        // Rotations are negated before blending; keyframe rotations of 90 and 180 at progress 0.5
        // give -135.
        float rotate = lerp(-(float) keyframe1.getRotate(), -(float) keyframe2.getRotate(), progress);
        float alpha = lerp(keyframe1.getAlpha(), keyframe2.getAlpha(), progress);
        PointF p = new PointF(centerX, centerY);
        // The size is blended, but the rect stays centered on rect1. Example: widths 0.2 and 0.4
        // at progress 0.5 give dx = 0.05, so the rect grows 0.05 on each side to a width of 0.3.
        float dx = (rect2.width() - rect1.width()) * progress / 2f;
        float dy = (rect2.height() - rect1.height()) * progress / 2f;
        RectF targetRect = new RectF(rect1.left - dx, rect1.top - dy, rect1.right + dx, rect1.bottom + dy);
        return new EAnimationParameter(rotate, targetRect, p, alpha);
    }

    /**
     * Returns the blended rotation without negating it, unlike getAnimationParameter. A null is
     * still returned if either keyframe lacks a rect position, even though the rects are not
     * otherwise used.
     */
    public static Float interpolateRotate(EAnimationGroup animationGroup, long desiredTime, int videoWidth, int videoHeight) {
        if (animationGroup == null) {
            return null;
        }
        List<EAnimationObject> animationObjects = animationGroup.getAnimationObjectList();
        if (animationObjects.size() == 0) {
            return null;
        }
        int index = findKeyframeIndexValidated(animationObjects, desiredTime, videoWidth, videoHeight);
        if (-1 == index) {
            return null;
        }
        EAnimationObject keyframe1 = animationObjects.get(index);
        EAnimationObject keyframe2 = animationObjects.get(index + 1);
        RectF rect1 = keyframe1.getRectPosition();
        if (rect1 == null) {
            return null;
        }
        RectF rect2 = keyframe2.getRectPosition();
        if (rect2 == null) {
            return null;
        }
        float progress = getKeyframeProgress(desiredTime, keyframe1, keyframe2);
        return lerp(keyframe1.getRotate(), keyframe2.getRotate(), progress);
    }

    /**
     * A new array is built on each call, so callers may change it. It equals the default
     * (unflipped) order from getTexCoords when the full 0..1 texture is used.
     */
    public static float[] getDefaultTexCoords() {
        float[] tex_array = {
                1.0f, 1.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f
        };
        return tex_array;
    }

    /**
     * Uses one scale for both axes: surface aspect ratio times scale. A 1920x1080 surface with
     * scale 1 gives about 1.778. Returns null when either surface dimension is zero.
     */
    public static float[] buildTransformMatrixValues(float rotateAngle, float surfaceWidth, float surfaceHeight, float scale) {

        if ((0.0f != surfaceHeight) && (0.0f != surfaceWidth)) {
            float[] matrixValues = new float[9];
            float ratio = surfaceWidth / surfaceHeight * scale;
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            matrix.postRotate(rotateAngle);
            matrix.postTranslate(0, 0);
            matrix.getValues(matrixValues);
            return matrixValues;
        } else {
            return null;
        }
    }

    /**
     * get media fit the surface coord
     */
    public static float[] getAspectFitVertices(float surfaceWidth, float surfaceHeight, float mediaWidth, float mediaHeight, EAspectRatioFitMode aspectRatioFitMode) {
        // Returns null for any zero dimension or a null mode, which avoids dividing by zero below.
        if ((0.0f == surfaceWidth) || (0.0f == surfaceHeight) || (0.0f == mediaWidth) || (0.0f == mediaHeight)) {
            return null;
        }
        if (null == aspectRatioFitMode) {
            return null;
        }
        //surface aspectratio
        float x = surfaceWidth / surfaceHeight;
        float widthScale = surfaceWidth / mediaWidth;
        float y = 1.0f;
        float reverseScale = mediaHeight * widthScale * (1.0f / surfaceHeight) * 1.0f;
        // This branch runs when the media, fitted to the surface width, is shorter than the
        // surface. Example: a 1080x1920 surface with 1920x1080 media gives widthScale 0.5625 and
        // reverseScale 0.3164. KEEP_ASPECTRATIO then yields x = 0.5625 and y = 0.3164, and x / y
        // equals the media ratio of about 1.778. KEEP_ASPECTRATIO_EXPANDING yields x = 1.778 and y
        // = 1, which overfills the width.
        if (widthScale < surfaceHeight / mediaHeight) {
            switch (aspectRatioFitMode) {
                case KEEP_ASPECTRATIO:
                    y = reverseScale;
                    break;
                case KEEP_ASPECTRATIO_EXPANDING:
                    //media aspectratio
                    x = mediaWidth / mediaHeight;
                    break;
                default:
                    x = 1.0f;
                    break;
            }
        } else {
            switch (aspectRatioFitMode) {
                case KEEP_ASPECTRATIO:
                    //media aspectratio
                    x = mediaWidth / mediaHeight;
                    break;
                case KEEP_ASPECTRATIO_EXPANDING:
                    y = reverseScale;
                    break;
                default:
                    x = 1.0f;
                    break;
            }
        }
        // The four corners are listed as (-x, y), (x, y), (-x, -y), (x, -y).
        float[] tempVertex = new float[]{
                -x, y,
                x, y,
                -x, -y,
                x, -y,
        };

        return tempVertex;

    }


    /**
     * The nine values come from Matrix.getValues in row-major order. Unlike
     * getMatrixValuesUnflipped, there is no check for a zero surface size.
     */
    public static float[] getMatrixValues(RectF rectF, RectF matrixinfoRectF, float rotateangle, float surfacW, float surfaceH) {
        float[] matrixValues = new float[9];
        Matrix imageMatrix = buildMediaMatrix(rectF, matrixinfoRectF, rotateangle, surfacW, surfaceH, true);
        imageMatrix.getValues(matrixValues);
        return matrixValues;
    }

    public static float[] getMatrixValuesUnflipped(RectF rectF, RectF matrixinfoRectF, float rotateangle, float surfacW, float surfaceH) {
        if ((surfacW != 0) && (surfaceH != 0)) {
            float[] matrixValues = new float[9];
            Matrix imageMatrix = buildMediaMatrix(rectF, matrixinfoRectF, rotateangle, surfacW, surfaceH, false);
            imageMatrix.getValues(matrixValues);
            return matrixValues;
        } else {
            return null;
        }
    }

    /**
     * Unlike getAnimationParameter, this blends both center and size in the keyframe rect units.
     * Example: rects (0,0,0.2,0.2) and (0.4,0.4,0.8,0.8) at progress 0.5 give center 0.35 and
     * width 0.3, so x runs from 0.2 to 0.5. The video size serves as the surface size for the
     * translation. The rotation is not negated.
     */
    public static float[] getInterpolatedMatrixValues(EAnimationGroup animationGroup, RectF matrixinfoRectF, long desiredTime, int videoWidth, int videoHeight) {
        if (animationGroup == null) {
            return null;
        }
        List<EAnimationObject> animationObjects = animationGroup.getAnimationObjectList();
        if (animationObjects.size() == 0) {
            return null;
        }
        int index = findKeyframeIndexValidated(animationObjects, desiredTime, videoWidth, videoHeight);
        if (-1 == index) {
            return null;
        }
        EAnimationObject keyframe1 = animationObjects.get(index);
        EAnimationObject keyframe2 = animationObjects.get(index + 1);
        RectF rect1 = keyframe1.getRectPosition();
        if (rect1 == null) {
            return null;
        }
        RectF rect2 = keyframe2.getRectPosition();
        if (rect2 == null) {
            return null;
        }
        float progress = getKeyframeProgress(desiredTime, keyframe1, keyframe2);
        float rotateangle = lerp(keyframe1.getRotate(), keyframe2.getRotate(), progress);
        float wRatio = (rect2.width() - rect1.width()) * progress;
        float hRatio = (rect2.height() - rect1.height()) * progress;
        float xRatio = (rect2.centerX() - rect1.centerX()) * progress;
        float yRatio = (rect2.centerY() - rect1.centerY()) * progress;
        float centerX = rect1.centerX() + xRatio;
        float centerY = rect1.centerY() + yRatio;
        float minX = centerX - (wRatio + rect1.width()) / 2;
        float maxX = centerX + (wRatio + rect1.width()) / 2;
        float minY = centerY - (hRatio + rect1.height()) / 2;
        float maxY = centerY + (hRatio + rect1.height()) / 2;
        RectF showRect = new RectF(minX, minY, maxX, maxY);
        return getMatrixValuesUnflipped(showRect, matrixinfoRectF, rotateangle, videoWidth, videoHeight);
    }

    /**
     *get texcoordinate array
     */
    public static float[] getTexCoords(EMediaObject mediaObject) {
        if (mediaObject == null) {
            return null;
        }

        float right = 1.0f;
        float bottom = 1.0f;
        float left = 0.0f;
        float top = 0.0f;
        RectF clipRectf = mediaObject.getClipRectF();
        if ((clipRectf != null) && (0 != clipRectf.width()) && (mediaObject.getAspectRatioFitMode() == EAspectRatioFitMode.KEEP_ASPECTRATIO)) {
            RectF rect = mediaObject.getClipRectF();
            float wRatio = mediaObject.getWidth();
            float hRatio = mediaObject.getHeight();
            left = rect.left / wRatio;
            right = rect.right / wRatio;
            top = rect.top / hRatio;
            bottom = rect.bottom / hRatio;
        }
        float[] textCoords;

        // Compared with the default order, a horizontal flip swaps left and right, a vertical flip
        // swaps top and bottom, and the combined flip swaps both. A null flip type throws in the
        // switch.
        switch (mediaObject.getFlipType()) {
            case FLIP_TYPE_HORIZONTAL:
                textCoords = new float[]{
                        left, bottom,
                        right, bottom,
                        left, top,
                        right, top
                };
                break;
            case FLIP_TYPE_VERTICAL:
                textCoords = new float[]{
                        right, top,
                        left, top,
                        right, bottom,
                        left, bottom
                };
                break;
            case FLIP_TYPE_VERTICAL_HORIZONTAL:
                textCoords = new float[]{
                        left, top,
                        right, top,
                        left, bottom,
                        right, bottom
                };
                break;
            default: //original
                textCoords = new float[]{
                        right, bottom,
                        left, bottom,
                        right, top,
                        left, top
                };
                break;
        }
        return textCoords;
    }

    /**
     *get crop rect in texture coordinates
     */
    public static RectF computeCropRect(float outputWidth, float outputHeight, float inputWidth, float inputHeight) {
        // Returns the full unit rect when the input has a zero dimension. Example: output 1x1 with
        // 1920x1080 input gives aspect 1.778 and a half width of 0.28125. The result is (0.21875,
        // 0, 0.78125, 1), centered on 0.5.
        if ((0.0f == inputHeight) || (0.0f == inputWidth)) {
            return new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        }
        //input image aspectratio
        float imageAspectRatio = inputWidth / inputHeight;
        float halfWidth = outputWidth / imageAspectRatio / 2;
        float halfHeight = outputHeight / 1.0f / 2;
        return new RectF(0.5f - halfWidth, 0.5f - halfHeight, halfWidth + 0.5f, halfHeight + 0.5f);
    }

    /**
     * Skips the video-size checks and works in the keyframe rect units, so the center point is not
     * in pixels. Rotation is negated as in getAnimationParameter, and the keyframes' scale fields
     * are blended in place of a rect.
     */
    public static EAnimationParameter interpolateParameter(List<EAnimationObject> animationObjects, long desiredTime) {
        int index = findKeyframeIndexOrNone(animationObjects, desiredTime);
        if (-1 == index) {
            return null;
        }

        EAnimationObject keyframe1 = animationObjects.get(index);
        EAnimationObject keyframe2 = animationObjects.get(index + 1);
        RectF rect1 = keyframe1.getRectPosition();
        if (rect1 == null) {
            return null;
        }
        RectF rect2 = keyframe2.getRectPosition();
        if (rect2 == null) {
            return null;
        }
        float progess = getKeyframeProgress(desiredTime, keyframe1, keyframe2);
        float rotate = lerp(-(float) keyframe1.getRotate(), -(float) keyframe2.getRotate(), progess);
        float alpha = lerp(keyframe1.getAlpha(), keyframe2.getAlpha(), progess);
        // This is the same formula as lerp, applied to the public scale fields.
        float scale = keyframe1.scale + progess * (keyframe2.scale - keyframe1.scale);
        PointF mCenterPoint = new PointF();
        mCenterPoint.x = rect1.centerX() + progess * (rect2.centerX() - rect1.centerX());
        mCenterPoint.y = rect1.centerY() + progess * (rect2.centerY() - rect1.centerY());
        return new EAnimationParameter(rotate, scale, mCenterPoint, alpha);
    }
}
