/*
 * Filter with two float settings, shadows and highlights, built on BaseVertexShader and
 * HighlightFragmentShader. The setters write the fields directly, while setAmount hands the same
 * change to runOnDraw and applyIntensity, setting both to one value. Each onBeforeDraw sends the
 * current pair to the shader helper by name.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public class ShadowHighlightFilter extends FloatParamFilter {

    private float highlights;
    private float shadows;

    public ShadowHighlightFilter() {
        // The defaults are shadows 0 and highlights 1; note that the two-argument constructor
        // takes shadows first.
        this(0f, 1f);
    }

    public ShadowHighlightFilter(float shadows, float highlights) {
        super(new BaseVertexShader(), new HighlightFragmentShader());
        this.highlights = highlights;
        this.shadows = shadows;
    }

    /**
     * Sets both settings to the same strength, so setAmount(0.5f) leaves shadows = 0.5 and
     * highlights = 0.5.
     */
    private void applyIntensity(float strength, FShaderHelper helper) {
        setHighlights(strength);
        setShadows(strength);
    }

    public void setHighlights(float strength) {
        highlights = strength;
    }

    @Override
    public FloatParamFilter setAmount(float strength) {
        // Instead of writing the fields here, the update is wrapped in a lambda passed to
        // runOnDraw. It returns this so calls can be chained.
        runOnDraw((helper) -> applyIntensity(strength, helper));
        return this;
    }

    public void setShadows(float strength) {
        shadows = strength;
    }

    @Override
    public float getIntensity() {
        // Reports only highlights. After setAmount's lambda has run, the two fields are equal, but
        // a direct setShadows call does not show up here.
        return highlights;
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int frameBufferId, long timestamp) {
        // The superclass step runs first, then both values are sent on every draw, so any setter
        // change reaches the shader at the next draw.
        super.onBeforeDraw(shaderHelper, frameBufferId, timestamp);
        shaderHelper.setFloat("shadows", shadows);
        shaderHelper.setFloat("highlights", highlights);
    }
}
