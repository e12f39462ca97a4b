/*
 * Skin beautifying filter built from a beauty vertex shader and a beauty fragment shader.
 * setBeautyParams passes three integer percentages through runOnDraw to storeParams, which turns
 * them into floats. onBeforeDraw then uploads those floats and a texture size vector as uniforms
 * after the base pre-draw step.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;

import java.nio.FloatBuffer;

/**
 * 美颜
 *
 */
public class SkinBeautyFilter extends BaseFilter {
    /**
     * Two-component texture size uniform, fixed at 1 by 1; onSizeChange here only calls the base
     * class and does not change it.
     */
    private FloatBuffer textureSize = FloatBuffer.wrap(new float[] { 1f, 1f });

    private float skinWhite;
    private float skinRed;
    private float skinBeauty;

    public SkinBeautyFilter() {
        super(new BeautyVertexShader(), new BeautyShader());
    }

    private void storeParams(int skinWhite, int skinRed, int skinBeauty, FShaderHelper shader) {
        // Dividing by 100.0f rather than 100 keeps the fraction: 50 becomes 0.5f, while integer
        // division would give 0.
        this.skinWhite = skinWhite / 100.0f;
        this.skinRed = skinRed / 100.0f;
        this.skinBeauty = skinBeauty / 100.0f;
    }

    private void uploadUniforms(FShaderHelper shader) {
        // All four uniforms are sent on every onBeforeDraw call, so the shader always gets the
        // most recently stored values.
        shader.setFloatVec2("textureSize", textureSize);
        shader.setFloat("skinWhite", skinWhite);
        shader.setFloat("skinRed", skinRed);
        shader.setFloat("skinBeauty", skinBeauty);
    }

    public void setBeautyParams(int skinWhite, int skinRed, int skinBeauty) {
        runOnDraw((glShader) -> storeParams(skinWhite, skinRed, skinBeauty, glShader));
    }

    @Override
    public void onBeforeDraw(FShaderHelper shader, int inputTexture, long timelineUs) {
        super.onBeforeDraw(shader, inputTexture, timelineUs);

        // upload uniforms for this new frame
        uploadUniforms(shader);
    }

    @Override
    public void onInit(FShaderHelper shader, Context appContext) {
        super.onInit(shader, appContext);
    }

    @Override
    public void onSizeChange(FShaderHelper shader, int width, int height) {
        super.onSizeChange(shader, width, height);
    }

}
