/*
 * Base for the single-pass filters. Before each draw it binds the frame texture to unit 0 as
 * inputImageTexture, and after the draw it releases it. Init, release and resize are left empty
 * for subclasses, and setAmount is a no-op hook that subclasses override.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.framework.api.shader.FCommonShader;

public abstract class BaseFilter extends FCommonShader {
    public BaseFilter(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript);
    }

    /**
     * Linear interpolation with no clamping: lerp(0.5, 0, 100) gives 50, and lerp(2, 0, 100) gives
     * 200.
     */
    public float lerp(float src, float min, float max) {
        return min + (max - min) * src;
    }

    public BaseFilter setAmount(float value) {
        return this;
    }

    @Override
    public void onAfterDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        gpuHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        gpuHelper.activateTexture2D(textureId, 0, "inputImageTexture");
    }

    @Override
    public void onInit(FShaderHelper gpuHelper, Context context) {

    }

    @Override
    public void onRelease(FShaderHelper gpuHelper) {

    }

    @Override
    public void onSizeChange(FShaderHelper gpuHelper, int width, int height) {

    }
}
