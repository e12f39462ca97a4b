/*
 * Blends an input texture with a second texture by binding both for a fixed blend shader. It has
 * no parameters of its own. Each draw binds the two textures to units 0 and 1, and onAfterDraw
 * releases them.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCustomBlendShader;

public class TextureBlendShader extends FCustomBlendShader {

    public TextureBlendShader() {
        super(new BaseVertexShader(), new BlendAlphaShader());
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, int blendTextureId, long timestamp) {
        helper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, int blendTextureId, long timestamp) {
        // Unit 0 carries the input and unit 1 the blend texture, matching the sampler names the
        // fragment shader expects.
        helper.activateTexture2D(inputTextureId, 0, "inputImageTexture");
        helper.activateTexture2D(blendTextureId, 1, "blendTexture");
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void onRelease(FShaderHelper helper) {
    }
}
