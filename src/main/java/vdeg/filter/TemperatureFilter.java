/*
 * Color-temperature filter whose single value is sent to the shader as the "temperature" uniform
 * on each draw. The generic amount setter is routed through runOnDraw to the temperature field,
 * and getIntensity reads the same field, so amount and temperature are one value.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class TemperatureFilter extends FloatParamFilter {
    private float temperature;

    public TemperatureFilter() {
        this(0);
    }

    public TemperatureFilter(float temperature) {
        super(new BaseVertexShader(), new TemperatureShader());
        this.temperature = temperature;
    }

    /**
     * 放shader线程中
     */
    private void applyTemperature(float temperature, FShaderHelper helper) {
        setTemperature(temperature);
    }

    @Override
    public FloatParamFilter setAmount(float amount) {
        // The field is updated when the queued runnable runs, so getIntensity still returns the
        // old value until then.
        runOnDraw((helper) -> applyTemperature(amount, helper));
        return this;
    }

    /**
     * Writes the field at once, without going through runOnDraw as setAmount does.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public float getIntensity() {
        return this.temperature;
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        // The base uniforms are set first, then the temperature value from this class.
        super.onBeforeDraw(helper, inputTextureId, timestamp);
        helper.setFloat("temperature", temperature);
    }
}
