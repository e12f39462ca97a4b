/*
 * Holds one brightness value and uploads it as the "brightness" uniform on every draw. setAmount
 * hands the change to runOnDraw, while updateBrightness stores it at once.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class BrightnessShader extends FloatParamFilter {
    private float brightness;

    public BrightnessShader() {
        this(0f);
    }

    public BrightnessShader(float br) {
        super(new BaseVertexShader(), new BrightnessFragmentShader());
        brightness = br;
    }

    private void applyBrightness(float brightness, final FShaderHelper shaderHelper) {
        updateBrightness(brightness);
    }

    public BrightnessShader updateBrightness(float brightness) {
        this.brightness = brightness;
        return this;
    }

    @Override
    public FloatParamFilter setAmount(final float amount) {
        // The new value is passed to runOnDraw instead of being stored here, so getIntensity
        // returns it only after that callback has run.
        runOnDraw(shaderHelper -> applyBrightness(amount, shaderHelper));
        return this;
    }

    @Override
    public float getIntensity() {
        return brightness;
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int textureId, long timeMs) {
        super.onBeforeDraw(shaderHelper, textureId, timeMs);
        // The parent's onBeforeDraw runs first, then the field's current value is written to the
        // uniform.
        shaderHelper.setFloat("brightness", brightness);
    }
}
