package vdeg.aetp;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * Motion blur of an AE layer: direction (degrees) and length (pixels).
 */
public class RotationalBlurFilter extends EffectParamShader {
    public RotationalBlurFilter(int width, int height) {
        super(new MotionBlurShader(), width, height);
    }

    @Override
    protected void upload(FShaderHelper helper, Object[] params) {
        helper.setFloat("direction", floatAt(params, 0));
        helper.setFloat("length", floatAt(params, 1));
    }
}
