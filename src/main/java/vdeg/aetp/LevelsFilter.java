package vdeg.aetp;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * Tint of an AE layer: black maps to the first colour, white to the second, mixed by the amount
 * (percent).
 */
public class LevelsFilter extends EffectParamShader {
    public LevelsFilter() {
        super(new ColorTintShaderSource(), 0, 0);
    }

    @Override
    protected void upload(FShaderHelper helper, Object[] params) {
        if (params.length > 1 && params[0] instanceof float[] && params[1] instanceof float[]) {
            helper.setFloatVec4("blackColor", (float[]) params[0]);
            helper.setFloatVec4("whiteColor", (float[]) params[1]);
        }
        helper.setFloat("amount", floatAt(params, 2) / 100f);
    }
}
