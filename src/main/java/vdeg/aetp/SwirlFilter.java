package vdeg.aetp;

import android.graphics.PointF;

import com.syvitia.video.framework.api.listener.FShaderHelper;

/**
 * Radial blur of an AE layer: amount, centre (layer pixels) and type (spin or zoom).
 */
public class SwirlFilter extends EffectParamShader {
    public SwirlFilter(int width, int height) {
        super(new RadialBlurShader(), width, height);
    }

    @Override
    protected void upload(FShaderHelper helper, Object[] params) {
        helper.setFloat("amount", floatAt(params, 0));
        PointF center = params.length > 1 && params[1] instanceof PointF ? (PointF) params[1] : new PointF(width / 2f, height / 2f);
        helper.setFloatVec2("center", new float[]{center.x / width, center.y / height});
        helper.setInteger("type", (int) floatAt(params, 2));
    }
}
