/*
 * Blend function built around one blend mode shader that starts in the given blend type.
 * updateType and updateAlpha change that shader in place, so any caller already holding it from
 * getBlendShader sees the new mode and alpha without fetching it again.
 */
package com.syvitia.video.premiere.api.function.impl.blend;

import com.syvitia.video.framework.api.shader.FCustomBlendShader;
import com.syvitia.video.premiere.api.function.ICustomBlendFunction;
import com.syvitia.video.premiere.api.model.type.ECommonBlendType;

import vdeg.filter.BlendModeShader;

public class ECommonBlend implements ICustomBlendFunction {
    private final BlendModeShader blendShader;

    public ECommonBlend(ECommonBlendType type) {
        blendShader = new BlendModeShader(type);
    }

    @Override
    public FCustomBlendShader getBlendShader() {
        return blendShader;
    }

    @Override
    public int getFunctionId() {
        return blendShader.getId();
    }

    /**
     * The percent value is handed to setAlphaFactor unchanged, with no range check here.
     */
    public void updateAlpha(int percent) {
        blendShader.setAlphaFactor(percent);
    }

    public void updateType(ECommonBlendType type) {
        blendShader.setBlendMode(type);
    }
}
