package vdeg.aetp;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * Gaussian blur of an AE layer: blurriness, direction (1 both, 2 horizontal, 3 vertical) and
 * repeat-edge-pixels.
 */
public class DirectionalBlurFilter extends EffectParamShader {
    public DirectionalBlurFilter(int width, int height) {
        super(new GaussianBlurShader(), width, height);
    }

    @Override
    protected void upload(FShaderHelper helper, Object[] params) {
        helper.setFloat("blurriness", floatAt(params, 0));
        helper.setInteger("direction", (int) floatAt(params, 1));
        helper.setInteger("repeatEdge", params.length > 2 && Boolean.TRUE.equals(params[2]) ? 1 : 0);
    }
}
