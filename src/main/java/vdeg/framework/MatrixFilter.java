/*
 * Draws an input texture through a 4x4 transform and an alpha factor. Before each draw, onPreDraw
 * gives the listener an FMatrix handle whose setters write into this filter's matrix, alpha and
 * coordinates. Those values are then uploaded as the "matrix" and "alphaFactor" uniforms. Whatever
 * the listener sets persists across frames, because nothing here resets it.
 */
package vdeg.framework;

import android.opengl.Matrix;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;
import com.syvitia.video.framework.api.utils.MatrixUtil;

public class MatrixFilter extends DefaultOffscreenRenderer implements MatrixSource {

    /**
     * Matrix
     */
    private float matrix[] = null;
    /**
     * Matrix convert
     */
    private FMatrix matrixHandler;
    /**
     * Default matrix
     */
    private final float[] defaultMatrix = new float[16];

    /**
     * Matrix listener
     */
    private MatrixListener listener;

    /**
     * Alpha
     */
    private float alpha = 1.0f;

    /**
     * 构造函数
     * <p>
     * 初始化顶点和片段着色器，并设置矩阵处理模块
     */
    public MatrixFilter() {
        super(new VertexShaderScript(), new AlphaFragmentScript());

        initMatrixHandler();
    }

    /**
     * 初始化矩阵处理模块
     * <p>
     * 提供设置透明度、矩阵、纹理和顶点坐标的功能
     */
    private void initMatrixHandler() {
        // 初始化默认单位矩阵
        Matrix.setIdentityM(defaultMatrix, 0);
        matrixHandler = new FMatrix() {
            @Override
            public void setAlpha(float alpha) {
                // Alpha is clamped to [0, 1]; 1.4 becomes 1 and -0.2 becomes 0.
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 1) {
                    alpha = 1;
                }
                MatrixFilter.this.alpha = alpha;
            }

            @Override
            public void setMatrix44(float[] matrix) {
                // The caller's array reference is stored, not copied, so later changes the caller
                // makes to it affect subsequent draws.
                MatrixFilter.this.matrix = matrix;
            }

            @Override
            public void setSkMatrix(float[] skSkewValue) {
                // A 16-element array is allocated lazily so convertMatrix has a destination. If
                // setMatrix44 stored a caller's array, the conversion writes into that array.
                if (matrix == null) {
                    matrix = new float[16];
                }
                // This overload converts using the filter's own width and height; the overload
                // below takes them explicitly.
                MatrixUtil.convertMatrix(skSkewValue, matrix, MatrixFilter.this.getWidth(), MatrixFilter.this.getHeight());
            }

            @Override
            public void setSkMatrix(float[] skSkewValue, float width, float height) {
                if (matrix == null) {
                    matrix = new float[16];
                }
                MatrixUtil.convertMatrix(skSkewValue, matrix, width, height);
            }

            @Override
            public void setTextureCoord(float[] values) {
                MatrixFilter.this.setTextureCoords(values);
            }

            @Override
            public void setVertexCoord(float[] values) {
                MatrixFilter.this.setVertexCoords(values);
            }
        };
    }

    /**
     * Set matrix listener
     */
    @Override
    public final void setListener(MatrixListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTexture2D();
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        if (listener != null) {
            listener.onDraw(matrixHandler, positionUs);
        }

        if (matrix != null) {
            getRenderHelper().setUniformMatrix4f("matrix", matrix);
        } else {
            // If no matrix was ever set, the identity built in initMatrixHandler is used, leaving
            // geometry unchanged.
            getRenderHelper().setUniformMatrix4f("matrix", defaultMatrix);
        }
        getRenderHelper().activateTexture2D(textureId, 0, "inputImageTexture");
        getRenderHelper().setFloat("alphaFactor", alpha);
    }

}
