/*
 * Fills the output with one solid ARGB color held by the filter. Before each draw, the packed int
 * is split into its four channels and each is uploaded as a 0..1 float uniform. The input texture
 * is not bound here.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Color;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;

public class ColorOverlayFilter extends FCommonShader {

    /**
     * Packed ARGB int, fixed at construction; changing the color needs a new filter.
     */
    private final int color;

    public ColorOverlayFilter(int color) {
        super(new BaseVertexShader(), new SolidColorBackgroundShader());
        this.color = color;
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        // Each 0..255 channel is scaled to 0..1; for 0x80FF0000, r=1.0, g=0.0, b=0.0 and
        // a=128/255≈0.502.
        float r = Color.red(this.color) / 255.0f;
        float g = Color.green(this.color) / 255.0f;
        float b = Color.blue(this.color) / 255.0f;
        float a = Color.alpha(this.color) / 255.0f;
        helper.setFloat("redF", r);
        helper.setFloat("greenF", g);
        helper.setFloat("blueF", b);
        helper.setFloat("alphaF", a);
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void onRelease(FShaderHelper helper) {
    }
}
