/*
 * Combines two textures into one offscreen texture with OpenGL blending, drawing the back texture
 * first and the front one over it through the pass-through shader.
 */
package vdeg.framework;

import android.opengl.GLES30;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;

public class BlendFilter extends DefaultOffscreenRenderer implements BlendFuncSetter {
    private int srcBlendFactor;
    private int dstBlendFactor;
    /**
     * Both factors are converted to GL constants by TextureHelper.getBlendFactor.
     */
    public BlendFilter(BlendFactorType srcFactorType, BlendFactorType dstFactorType) {
        super(new DefaultVertexScript(), new PassThroughScript());
        this.srcBlendFactor = TextureHelper.getBlendFactor(srcFactorType);
        this.dstBlendFactor = TextureHelper.getBlendFactor(dstFactorType);
    }

    private void updateBlendFactors(BlendFactorType srcFactorType, BlendFactorType dstFactorType, FShaderHelper helper) {
        this.srcBlendFactor = TextureHelper.getBlendFactor(srcFactorType);
        this.dstBlendFactor = TextureHelper.getBlendFactor(dstFactorType);
    }

    /**
     * Clears to transparent black and enables blending only for the two draws, disabling it before
     * unbinding so later drawing is not blended. The front texture is the source color in
     * glBlendFunc, and the back texture, already in the framebuffer, is the destination. Returns
     * the texture attached to framebuffers[0].
     */
    @Override
    public final int drawFrame(int textureBack, int textureFront, long tsInNs) {
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        // 清屏
        GLES30.glClearColor(0f, 0f, 0f, 0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // 开始融合
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(srcBlendFactor, dstBlendFactor);
        drawTextureDirect(textureBack, tsInNs);
        drawTextureDirect(textureFront, tsInNs);
        // 关闭融合
        GLES30.glDisable(GLES30.GL_BLEND);
        GlResourceUtils.unbindFramebuffer();
        return textures[0];
    }

    @Override
    public void setBlendFunc(
            BlendFactorType srcFactorType,
            BlendFactorType dstFactorType
    ) {
        // The new factors are applied through queueRunnable rather than set here.
        queueRunnable(helper -> updateBlendFactors(srcFactorType, dstFactorType, helper));
    }

    @Override
    public final void onPostDraw(int texture, long texTsInNs) {
        // 释放占用的纹理
        getRenderHelper().releaseTexture2D();
    }

    /**
     * Binds each drawn texture to unit 0 under inputImageTexture, the sampler PassThroughScript
     * reads.
     */
    @Override
    public final void onPreDraw(int texture, long texTsInNs) {
        // 绑定输入纹理
        getRenderHelper().activateTexture2D(texture, 0, "inputImageTexture");
    }
}
