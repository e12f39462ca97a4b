/*
 * Sharpen filter with its own vertex and fragment shaders; the sharpness value, 0 by default, is
 * set through a runOnDraw action and sent to the shader before each draw.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class SharpenEffect extends FloatParamFilter {
    private float sharpness;

    public SharpenEffect() {
        this(0f);
    }

    /**
     * @param sharpness The initial sharpness value
     */
    public SharpenEffect(float sharpness) {
        super(new SharpenVertexShader(), new SharpenFragmentShader());
        this.sharpness = sharpness;

    }

    private void applySharpness(float value, FShaderHelper helper) {
        this.setSharpness(value);
    }


    @Override
    public FloatParamFilter setAmount(float value) {
        runOnDraw(helper -> applySharpness(value, helper));
        return this;
    }

    /**
     * Set sharpness value
     *
     * @param sharpness sharpness value
     */
    public SharpenEffect setSharpness(float sharpness) {
        this.sharpness = sharpness;
        return this;
    }

    @Override
    public float getIntensity() {
        return sharpness;
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long timestamp) {
        super.onBeforeDraw(helper, textureId, timestamp);
        helper.setFloat("sharpness", sharpness);
        // The shader receives one pixel's size in texture units. For a world 1920 pixels wide
        // imageWidthFactor is about 0.00052, and a zero size gives infinity under float division.
        helper.setFloat("imageWidthFactor", 1.0f / ((float) getWorldWidth()));
        helper.setFloat("imageHeightFactor", 1.0f / ((float) getWorldHeight()));
    }
}
