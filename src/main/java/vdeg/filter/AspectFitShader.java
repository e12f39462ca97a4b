/*
 * Draws each input texture frame so that it fits the output surface while keeping the frame's
 * aspect ratio. The constructor fixes the frame size and seeds transformMatrix with identity.
 * onBeforeDraw then rebuilds vertex and texture coordinates from the current world size and
 * uploads the matrix and input texture. onAfterDraw releases the texture bound in onBeforeDraw, so
 * the two must run as a pair around each draw. onInit, onSizeChange and onRelease do nothing.
 */
package vdeg.filter;

import android.content.Context;
import android.opengl.Matrix;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.api.utils.MatrixUtil;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

public class AspectFitShader extends FCommonShader {

    /**
     * This is a 4x4 column matrix that holds identity until the first onBeforeDraw passes it to
     * MatrixUtil.convertMatrix.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * Source frame size, stored as float and set only by the constructor; it is the aspect that
     * the vertices preserve.
     */
    private float frameWidth;
    private float frameHeight;

    public AspectFitShader(int frameWidth, int frameHeight) {
        super(new TransformVertexShader(), new BaseFragmentShader());
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit(FShaderHelper shaderHelper, Context context) {

    }

    @Override
    public void onSizeChange(FShaderHelper shaderHelper, int width, int height) {

    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int inputTextureId, long timestamp) {
        // The world size is read on every draw, so a resize takes effect at the next frame without
        // onSizeChange doing any work.
        int viewWidth = getWorldWidth();
        int viewHeight = getWorldHeight();

        // KEEP_ASPECTRATIO_EXPANDING is the fit mode chosen here. Both sizes go into
        // MediaTransformUtils, which returns the quad's vertex positions.
        float[] vertices = MediaTransformUtils.getAspectFitVertices(viewWidth, viewHeight, frameWidth, frameHeight, EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        // On a null result the vertex coordinates from the previous draw stay in use.
        if(vertices != null){
            changeVertexCoord(vertices);
        }
        // The full texture is always sampled, so the fit comes only from the vertices.
        float[] textureCoords = MediaTransformUtils.getDefaultTexCoords();
        changeTextureCoord(textureCoords);

        // A 3x3 identity is used, so the transform adds no scale, rotation or offset beyond what
        // convertMatrix derives from the view size.
        float[] matrix = {
                1, 0, 0,
                0, 1, 0,
                0, 0, 1
        };

        MatrixUtil.convertMatrix(matrix, transformMatrix, viewWidth, viewHeight, true);

        // The uniform names "matrix" and "inputImageTexture" must match the names declared in
        // TransformVertexShader and BaseFragmentShader.
        shaderHelper.setUniformMatrix4f("matrix", transformMatrix);
        // The input is bound to texture unit 0.
        shaderHelper.activateTexture2D(inputTextureId, 0, "inputImageTexture");
    }

    @Override
    public void onAfterDraw(FShaderHelper shaderHelper, int textureId, long timestamp) {
        // This undoes the texture activation from onBeforeDraw.
        shaderHelper.releaseTexture2D();
    }

    @Override
    public void onRelease(FShaderHelper shaderHelper) {

    }
}
