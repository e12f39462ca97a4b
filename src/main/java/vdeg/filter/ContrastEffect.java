/*
 * Contrast filter that pairs the base vertex shader with a contrast fragment shader and writes its
 * stored value, 1.2 by default, to the contrast uniform before each draw.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class ContrastEffect extends FloatParamFilter {
    private float contrast;


    public ContrastEffect() {
        this(1.2f);
    }

    /**
     * @param contrast The initial contrast value
     */
    public ContrastEffect(float contrast) {
        super(new BaseVertexShader(), new ContrastFragmentShader());
        this.contrast = contrast;

    }

    private void applyContrast(float contrast, FShaderHelper helper) {
        setContrast(contrast);
    }

    /**
     * Set contrast
     *
     * @param contrast The contrast value
     * @return Current shader instance
     */
    public ContrastEffect setContrast(float contrast) {
        this.contrast = contrast;
        return this;
    }

    @Override
    public FloatParamFilter setAmount(float value) {
        // The value goes to runOnDraw rather than being stored at once, so getIntensity keeps
        // returning the old contrast until that action runs.
        runOnDraw(helper -> applyContrast(value, helper));
        return this;
    }

    @Override
    public float getIntensity() {
        return contrast;
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long timestamp) {
        super.onBeforeDraw(helper, textureId, timestamp);
        helper.setFloat("contrast", contrast);
    }
}
