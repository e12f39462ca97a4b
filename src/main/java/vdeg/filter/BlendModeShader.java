/*
 * Applies a blend between an input texture and a second blend texture, with the blend type and an
 * alpha factor passed to the fragment shader as uniforms. The setters do not write the fields
 * directly: each hands a runnable to runOnDraw, and that runnable calls the static store helpers.
 * onBeforeDraw binds the two textures to units 0 and 1 and uploads the current field values.
 * onAfterDraw then releases the bound textures.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCustomBlendShader;
import com.syvitia.video.premiere.api.model.type.ECommonBlendType;

public class BlendModeShader extends FCustomBlendShader {

    /**
     * Holds the ordinal of an ECommonBlendType, so the integer the shader receives depends on the
     * enum's declaration order; reordering the constants changes which blend each value selects.
     */
    private int blendMode;
    /**
     * Starts at 1.0 and is meant to stay within 0..1, since setAlphaFactor only queues values in
     * that range.
     */
    private float alphaFactor;

    public BlendModeShader() {
        this(ECommonBlendType.Normal);
    }

    public BlendModeShader(ECommonBlendType blendType) {
        super(new BaseVertexShader(), new BlendFragmentShader());
        this.alphaFactor = 1.0f;
        this.blendMode = blendType.ordinal();
    }

    /**
     * The ordinal is read when the runnable runs, and the field changes only then, not when this
     * method returns.
     */
    public void setBlendMode(final ECommonBlendType blendType) {
        runOnDraw(
                new FDrawRunnable() {
                    @Override
                    public void run(FShaderHelper shaderHelper) {
                        BlendModeShader.storeBlendMode(BlendModeShader.this, blendType.ordinal());
                    }
                }
        );
    }

    public void setAlphaFactor(final float factor) {
        // A value outside 0..1 is ignored without error and leaves alphaFactor unchanged.
        if (factor >= 0.0f && factor <= 1.0f) {
            runOnDraw(
                    new FDrawRunnable() {
                        @Override
                        public void run(FShaderHelper shaderHelper) {
                            BlendModeShader.storeAlphaFactor(BlendModeShader.this, factor);
                        }
                    }
            );
        }
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, int blendTextureId, long timestamp) {
        // Releases the textures that onBeforeDraw bound for this draw.
        helper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, int blendTextureId, long timestamp) {
        // Input goes to texture unit 0 and blend texture to unit 1, matching the sampler names the
        // fragment shader reads.
        helper.activateTexture2D(inputTextureId, 0, "inputImageTexture");
        helper.activateTexture2D(blendTextureId, 1, "blendTexture");
        helper.setInteger("blendMode", this.blendMode);
        helper.setFloat("alphaFactor", this.alphaFactor);
    }

    @Override
    public void onRelease(FShaderHelper helper) {
    }

    /**
     * Writes the field on the given instance and returns the same value; the draw runnables call
     * it through the outer instance.
     */
    public static int storeBlendMode(BlendModeShader blendModeShader, int blendMode) {
        blendModeShader.blendMode = blendMode;
        return blendMode;
    }

    public static float storeAlphaFactor(BlendModeShader blendModeShader, float alphaFactor) {
        blendModeShader.alphaFactor = alphaFactor;
        return alphaFactor;
    }
}
