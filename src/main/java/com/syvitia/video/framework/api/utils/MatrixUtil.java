/*
 * Turns a 2D affine transform into a 4x4 OpenGL matrix premultiplied by an orthographic
 * view-projection. The input is a 3x3 row-major array with the linear part at indices 0, 1, 3 and
 * 4 and the translation at 2 and 5. The output is column-major. The projection spans -ratio..ratio
 * across and -1..1 down, with the camera at z=-3 looking at the origin. Unless the camera flag is
 * set, the translation is first rescaled from canvas units into that space.
 */
package com.syvitia.video.framework.api.utils;

import android.opengl.Matrix;

public class MatrixUtil {

    /**
     * Both branches reduce to coordinate / (size / 2). For example, size 1080 and coordinate 270
     * give 810 >= 540, so the normalized value is -0.5 and the method returns 0.5.
     */
    private static float normalizeCoordinate(float coordinate, float size) {
        float halfSize = size / 2;
        coordinate += halfSize;
        float normalizedCoordinate;
        if (coordinate < halfSize) { // 向左偏移 则图片向右平移
            normalizedCoordinate = 1.0f - coordinate / halfSize;
        } else { // 向右偏移 则图片向左平移
            normalizedCoordinate = -(coordinate - halfSize) / halfSize;
        }
        return -normalizedCoordinate;
    }

    /**
     * Both branches reduce to coordinate / (size / 2), which is then negated and multiplied by
     * scale. For example, size 1920, coordinate 480 and scale 1.778 give 1440 >= 960, a normalized
     * value of 0.5, and -0.889 returned.
     */
    private static float scaleNormalizedCoordinate(float coordinate, float size, float scale) {
        float halfSize = size / 2;
        coordinate += halfSize;
        float normalizedCoordinate;
        if (coordinate < halfSize) { // 向左偏移 则图片向右平移
            normalizedCoordinate = coordinate / halfSize - 1.0f;
        } else { // 向右偏移 则图片向左平移
            normalizedCoordinate = (coordinate - halfSize) / halfSize;
        }
        return -normalizedCoordinate * scale;
    }

    /**
     * 转换变换矩阵
     */
    public static void convertMatrix(float[] originmatrix, float[] convertMatrix, float canvasWidth, float canvasHeight) {
        convertMatrix(originmatrix, convertMatrix, canvasWidth, canvasHeight, false);
    }

    /**
     * 转换变换矩阵
     * @param openCameraMatrix 开启相机变换矩阵，不转换平移坐标
     */
    public static void convertMatrix(float[] originmatrix, float[] convertMatrix, float canvasWidth, float canvasHeight, boolean openCameraMatrix) {
        float[] projectionMatrix = new float[16];
        // For a 1920x1080 canvas the ratio is about 1.778. A zero height makes it infinite or NaN
        // in float arithmetic.
        float ratio = canvasWidth / canvasHeight;
        // Near 1 and far 5 bracket the z=0 plane, which sits 3 units from the camera placed below.
        Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 5);
        // 设置相机位置
        float[] viewMatrix = new float[16];
        Matrix.setLookAtM(viewMatrix, 0,
                0f, 0f, -3f,    // 相机位置
                0f, 0f, 0f,     // 目标物的原点在哪里
                0f, 1f, 0f);    // 相机的上方是哪个方向
        float[] mViewProjectionMatrix = new float[16];
        // The view is applied first and then the projection, so later points go through projection
        // * view.
        Matrix.multiplyMM(mViewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        float[] showMatrix;
        // 开启相机矩阵，不转换平移坐标
        if (openCameraMatrix) {
            // Only the 2x2 scale and skew part is transposed into column-major order. The
            // translation column stays zero.
            showMatrix = new float[]{
                    originmatrix[0], originmatrix[3], 0f, 0f,
                    originmatrix[1], originmatrix[4], 0f, 0f,
                    0f, 0f, 1f, 0f,
                    0f, 0f, 0f, 1f};
        } else {
            // The rescaled translation is written back into the caller's array, so passing the
            // same array again would rescale values that are already normalized.
            originmatrix[2] = scaleNormalizedCoordinate(originmatrix[2], canvasWidth, ratio);
            originmatrix[5] = normalizeCoordinate(originmatrix[5], canvasHeight);
            showMatrix = new float[]{
                    originmatrix[0], originmatrix[3], 0f, 0f,
                    originmatrix[1], originmatrix[4], 0f, 0f,
                    0f, 0f, 1f, 0f,
                    originmatrix[2], originmatrix[5], 0f, 1f};
        }
        // 要影响相机矩阵乘以原变换矩阵
        Matrix.multiplyMM(convertMatrix, 0, mViewProjectionMatrix, 0, showMatrix, 0);
    }
}
