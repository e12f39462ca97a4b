/*
 * Exposure adjustment filter that pairs a base vertex shader with an exposure fragment shader and
 * keeps one float, 1.0f by default. setExposure writes it directly and setAmount writes it through
 * a runOnDraw callback. onBeforeDraw uploads it as the "exposure" uniform after the base pre-draw
 * step.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * 曝光调整
 *
 */
public class ExposureFilter extends FloatParamFilter {

    private float exposure;

    public ExposureFilter() {
        this(1.0f);
    }

    public ExposureFilter(float expoVal) {
        super(new BaseVertexShader(), new ExposureShader());
        this.exposure = expoVal;
    }

    private void applyExposure(float exposure,FShaderHelper shader) {
        setExposure(exposure);
    }

    public void setExposure(float expoVal) {
        this.exposure = expoVal;
    }

    @Override
    public FloatParamFilter setAmount(float exposure){
        runOnDraw((glShader) -> applyExposure(exposure,glShader));
        return this;
    }


    @Override
    public float getIntensity(){
        // Reports the stored exposure, which changes once a setAmount callback has run.
        return exposure;
    }

    @Override
    public void onBeforeDraw(FShaderHelper shader, int inputTexture, long timelineUs) {
        super.onBeforeDraw(shader, inputTexture, timelineUs);

        // upload uniforms for this new frame
        shader.setFloat("exposure", exposure);
    }
}
