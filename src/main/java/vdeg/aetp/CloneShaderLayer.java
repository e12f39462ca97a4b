/*
 * Builds a shader-only layer holding the first shader that EClone supplies, active from startTime
 * for timelineRange, and draws it on a layer canvas as one layer.
 */
package vdeg.aetp;

import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FShaderLayer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.impl.shader.EClone;

public class CloneShaderLayer implements LayerSource {
    private final FShaderLayer shaderLayer;

    public CloneShaderLayer(long startTime, long timelineRange) {
        shaderLayer = new FShaderLayer();
        // Only element 0 of EClone's shader list is used, and the cast requires it to be an
        // FCommonShader; an empty list throws IndexOutOfBoundsException.
        shaderLayer.addShader((FCommonShader) new EClone().getShaders().get(0));
        shaderLayer.setTimelineRange(startTime, startTime + timelineRange);
    }

    @Override
    public FLayer getLayer() {
        return shaderLayer;
    }

    @Override
    public void draw(FLayerCanvas canvas) {
        canvas.drawLayer(shaderLayer);
    }
}
