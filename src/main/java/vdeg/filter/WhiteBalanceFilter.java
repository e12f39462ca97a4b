/*
 * White balance filter with a temperature and a tint, defaulting to 5000 and 0. setAmount routes
 * its float through runOnDraw into the temperature only, while setTemperature and setTint write
 * the fields directly. getIntensity reports the temperature, and onBeforeDraw uploads both values
 * as the "temperature" and "tint" uniforms after the base pre-draw step.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * 白平衡调整
 *
 */
public class WhiteBalanceFilter extends FloatParamFilter {

    private float temperature;
    private float tint;

    public WhiteBalanceFilter() {
        this(5000, 0);
    }

    public WhiteBalanceFilter(float temperature, float tint) {
        super(new BaseVertexShader(), new WhiteBalanceShader());
        this.temperature = temperature;
        this.tint = tint;
    }

    private void applyTemperature(float temperature, FShaderHelper shader) {
        setTemperature(temperature);
    }

    @Override
    public FloatParamFilter setAmount(float temperature) {
        runOnDraw((glShader) -> applyTemperature(temperature, glShader));
        return this;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    public float getIntensity() {
        return temperature;
    }

    @Override
    public void onBeforeDraw(FShaderHelper shader, int inputTexture, long timelineUs) {
        super.onBeforeDraw(shader, inputTexture, timelineUs);

        // upload uniforms for this new frame
        shader.setFloat("temperature", temperature);
        // Tint has no runOnDraw path; only the constructor and setTint change it.
        shader.setFloat("tint", tint);
    }
}
