/*
 * Saturation filter that keeps one value, 1.0 by default, and writes it to the shader's saturation
 * uniform before each draw.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class SaturationEffect extends FloatParamFilter {
    private float saturation;

    public SaturationEffect() {
        this(1.0f);
    }

    /**
     * @param saturation The initial saturation value
     */
    public SaturationEffect(float saturation) {
        super(new BaseVertexShader(), new SaturationFragmentShader());
        this.saturation = saturation;
    }

    private void applySaturation(float saturation, FShaderHelper helper) {
        setSaturation(saturation);
    }

    public SaturationEffect setSaturation(float saturation) {
        this.saturation = saturation;
        return this;
    }

    @Override
    public FloatParamFilter setAmount(float value) {
        // The value is passed to runOnDraw, so getIntensity reports the previous saturation until
        // runOnDraw runs the action.
        runOnDraw(helper -> applySaturation(value, helper));
        return this;
    }

    @Override
    public float getIntensity() {
        return saturation;
    }


    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long timestamp) {
        super.onBeforeDraw(helper, textureId, timestamp);
        helper.setFloat("saturation", saturation);
    }
}
