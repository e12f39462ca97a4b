/*
 * Base shader for effects that run over a timeline span. It binds the input to texture unit 0 and
 * sends a "progress" uniform computed from the timestamp's position between the timeline start and
 * end. Subclasses supply the shader scripts; the lifecycle hooks other than drawing do nothing
 * here.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.framework.api.shader.FCommonShader;

public abstract class TimelineShader extends FCommonShader {

    public TimelineShader(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript);
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {

    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {

    }

    @Override
    public void onRelease(FShaderHelper helper) {

    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        helper.activateTexture2D(inputTextureId, 0, "inputImageTexture");
        // Progress is linear and not clamped. With a span of 1000..3000, timestamp 2000 gives 0.5,
        // and a timestamp before the start gives a negative value. If start equals end, the float
        // division gives infinity or NaN.
        helper.setFloat("progress", (float) (timestamp - getTimelineFrom()) / (float) (getTimelineTo() - getTimelineFrom()));
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        helper.releaseTexture2D();
    }

}
