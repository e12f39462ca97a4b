/*
 * Base for the AE effect shaders: each one pairs the shared vertex shader with its own fragment
 * script and a fixed layer size. The effect render passes values in through setParams. Before each
 * draw, onBeforeDraw uploads the resolution and an enabled flag, then lets the subclass upload the
 * values by position.
 */
package vdeg.aetp;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.framework.api.shader.FCommonShader;

/**
 * An AE effect drawn as a shader: it keeps the effect render's latest values (null after clear, which
 * turns the effect off) and uploads them before each draw.
 */
public abstract class EffectParamShader extends FCommonShader implements ShaderParameter {
    protected final int width;
    protected final int height;
    /**
     * Kept as given, not copied, so changes the caller makes to the array show at the next draw.
     */
    protected Object[] params;

    public EffectParamShader(FShaderScript fragmentScript, int width, int height) {
        super(new VertexShader(), fragmentScript);
        this.width = width;
        this.height = height;
    }

    @Override
    public void setParams(Object[] params) {
        this.params = params;
    }

    @Override
    public void clear() {
        params = null;
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int worldWidth, int worldHeight) {
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long positionMs) {
        helper.setFloatVec2("resolution", new float[]{width, height});
        // The resolution is uploaded on every draw, but the values are uploaded only while params
        // is set; after clear the shader only sees enabled set to 0.
        helper.setInteger("enabled", params == null ? 0 : 1);
        if (params != null) {
            upload(helper, params);
        }
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int textureId, long positionMs) {
    }

    @Override
    public void onRelease(FShaderHelper helper) {
    }

    protected abstract void upload(FShaderHelper helper, Object[] params);

    /**
     * Reads a value as a float, giving 0 when index is past the end or the item is not a Number;
     * for {2.5, "x"}, both index 1 and index 5 give 0.
     */
    protected static float floatAt(Object[] params, int index) {
        return index < params.length && params[index] instanceof Number ? ((Number) params[index]).floatValue() : 0f;
    }
}
