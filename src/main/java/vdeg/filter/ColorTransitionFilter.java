/*
 * Transition filter that draws the blink fragment with a fixed colour. The colour is chosen once
 * from the transition type and sent with a colorPhase of 0.5 after the base setup on each draw.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.premiere.api.model.ETransitionObject;

import java.nio.FloatBuffer;

public class ColorTransitionFilter extends TransitionShaderBase {
    private final FloatBuffer colors;

    public ColorTransitionFilter(ETransitionObject arg) {
        super(new BaseVertexShader(), new BlinkFragment(), arg);
        // Ordinal 4 picks (0,0,0); every other type gets (1,1,1).
        if (arg.getType().ordinal() != 4) {
            colors = FloatBuffer.wrap(new float[]{1, 1, 1});
        } else {
            colors = FloatBuffer.wrap(new float[]{0, 0, 0});
        }
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        super.onBeforeDraw(gpuHelper, textureId, renderTime);
        gpuHelper.setFloatVec3("color", colors);
        gpuHelper.setFloat("colorPhase", 0.5f);
    }
}
