/*
 * Transition filter using the move fragment shader. It is given a fixed 2D direction, picked from
 * the transition type's ordinal, which is uploaded as the direction uniform on each draw.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.premiere.api.model.ETransitionObject;

import java.nio.FloatBuffer;

public class DirectionTransitionFilter extends TransitionShaderBase {
    private final FloatBuffer directions;

    public DirectionTransitionFilter(ETransitionObject arg) {
        super(new BaseVertexShader(), new MoveFragmentShader(), arg);
        // Ordinals 0, 1 and 3 map to (0,1), (0,-1) and (-1,0); any other ordinal, 2 included,
        // falls back to (1,0).
        switch (arg.getType().ordinal()) {
            case 0:
                directions = FloatBuffer.wrap(new float[]{0, 1});
                break;
            case 1:
                directions = FloatBuffer.wrap(new float[]{0, -1});
                break;
            case 3:
                directions = FloatBuffer.wrap(new float[]{-1, 0});
                break;
            default:
                directions = FloatBuffer.wrap(new float[]{1, 0});
                break;
        }
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        super.onBeforeDraw(gpuHelper, textureId, renderTime);
        gpuHelper.setFloatVec2("direction", directions);
    }
}
