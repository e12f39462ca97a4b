/*
 * Vignette filter that darkens toward a color around a center point, between a start and an end
 * distance. Each draw uploads center, color, start and end as uniforms after the base filter's own
 * setup. The generic amount setter is routed through runOnDraw to the end distance, and
 * getIntensity returns that same value. The other setters write their fields at once.
 */
package vdeg.filter;

import android.graphics.PointF;

import com.syvitia.video.framework.api.listener.FShaderHelper;

import java.nio.FloatBuffer;

public class VignetteFilter extends FloatParamFilter {

    private PointF center;
    private float[] color;
    private float start;
    private float end;

    public VignetteFilter() {
        // The default is centered at (0.5, 0.5), black, with the vignette starting at 0.3 and
        // ending at 0.75.
        this(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
    }

    public VignetteFilter(PointF center, float[] color, float start, float end) {
        super(new BaseVertexShader(), new VignetteFragmentShader());
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    private void applyIntensity(float intensity, FShaderHelper helper) {
        // The amount controls only the end distance; start, center and color are unaffected.
        setEnd(intensity);
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    /**
     * The array is kept by reference and later wrapped as a vec3, so it needs at least three
     * values; changes to the array after this call show in later draws.
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    @Override
    public FloatParamFilter setAmount(float intensity) {
        runOnDraw((helper) -> applyIntensity(intensity, helper));
        return this;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setStart(float start) {
        this.start = start;
    }

    @Override
    public float getIntensity() {
        return this.end;
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        super.onBeforeDraw(helper, inputTextureId, timestamp);
        // Rebuilt from center on each draw, so a PointF changed after setCenter is also picked up.
        float[] vec2 = new float[2];
        vec2[0] = center.x;
        vec2[1] = center.y;
        helper.setFloatVec2("vignetteCenter", vec2);
        // FloatBuffer.wrap shares the array instead of copying it, so the upload reads the current
        // contents of color.
        helper.setFloatVec3("vignetteColor", FloatBuffer.wrap(color));
        helper.setFloat("vignetteStart", start);
        helper.setFloat("vignetteEnd", end);
    }
}
