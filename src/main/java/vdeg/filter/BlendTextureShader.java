/*
 * Custom blend shader that feeds two textures to its fragment script. Before each draw it binds
 * the input frame to unit 0 as inputImageTexture and the blend texture to unit 1 as blendTexture,
 * and after the draw it releases the 2D textures through the helper. Its size, init and release
 * callbacks do nothing.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCustomBlendShader;

/**
 * 将输入纹理与混合纹理一同传入着色器
 */
public class BlendTextureShader extends FCustomBlendShader {

    public BlendTextureShader() {
        super(new BaseVertexShader(), new BlendBlackShader());
    }

    @Override
    public void onAfterDraw(FShaderHelper shaderHelper, int textureId, int blendTextureId, long timestampUs) {
        shaderHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int textureId, int blendTextureId, long timestampUs) {
        shaderHelper.activateTexture2D(textureId, 0, "inputImageTexture");
        shaderHelper.activateTexture2D(blendTextureId, 1, "blendTexture");
    }

    @Override
    public void onSizeChange(FShaderHelper shaderHelper, int width, int height) {
    }

    @Override
    public void onInit(FShaderHelper shaderHelper, Context context) {
    }

    @Override
    public void onRelease(FShaderHelper shaderHelper) {
    }
}
