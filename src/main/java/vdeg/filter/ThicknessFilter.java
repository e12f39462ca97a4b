/*
 * Gaussian blur region filter whose thickness, mapped onto 0 to 100, is sent each draw with the
 * world width and height as the size vec3.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

import java.nio.FloatBuffer;

public class ThicknessFilter extends RegionFilter {

    /**
     * Public, so a direct write skips both the lerp mapping and the runOnDraw queue.
     */
    public float thickness;

    public ThicknessFilter() {
        this(0.1f);
    }

    /**
     * The default 0.1 becomes lerp(0.1, 0, 100) = 10; setAmount applies the same mapping via
     * runOnDraw.
     */
    public ThicknessFilter(float value) {
        super(new BaseVertexShader(), new GaussianBlurFragmentShader());
        setThickness(value);
    }

    private void applyThickness(float value, FShaderHelper helper){
        setThickness(value);
    }
    @Override
    public BaseFilter setAmount(float value) {
        runOnDraw(helper -> applyThickness(value, helper));
        return this;
    }

    public void setThickness(float value) {
        thickness = lerp(value, 0, 100);
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long renderTime) {
        super.onBeforeDraw(helper, textureId, renderTime);
        helper.setFloatVec3("size", FloatBuffer.wrap(new float[]{
                1.0f * getWorldWidth(), 1.0f * getWorldHeight(), thickness
        }));
    }
}
