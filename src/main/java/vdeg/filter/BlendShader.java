/*
 * Draws the input texture with the base vertex and fragment shaders while blending it over the
 * existing target. Before each draw it sets the blend factors and binds the texture. After each
 * draw it releases the texture.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;
import com.syvitia.video.framework.api.shader.FCommonShader;

public class BlendShader extends FCommonShader {
    public BlendShader() {
        super(new BaseVertexShader(), new BaseFragmentShader());
    }

    @Override
    public void onInit(FShaderHelper shaderHelper, Context context) {
    }

    @Override
    public void onSizeChange(FShaderHelper shaderHelper, int width, int height) {
    }

    /**
     * With factors ONE and ONE_MINUS_SRC_ALPHA, a source red of 0.5 with alpha 0.5 over a
     * destination red of 1.0 gives 0.5 + 1.0 × (1 − 0.5) = 1.0.
     */
    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int textureId, long timestamp) {
        // Premultiplied-alpha blending
        shaderHelper.setBlendFactor(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
        // The texture goes on unit 0 under the sampler name "inputImageTexture".
        shaderHelper.activateTexture2D(textureId, 0, "inputImageTexture");
    }

    @Override
    public void onAfterDraw(FShaderHelper shaderHelper, int textureId, long timestamp) {
        // This releases the texture bound in onBeforeDraw.
        shaderHelper.releaseTexture2D();
    }

    @Override
    public void onRelease(FShaderHelper shaderHelper) {
    }
}
