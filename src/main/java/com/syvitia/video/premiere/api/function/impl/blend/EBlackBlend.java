/*
 * Black blend function holding one blend texture shader for its whole lifetime; both accessors
 * return that same shader, so the function id is whatever that shader's getId reports.
 */
package com.syvitia.video.premiere.api.function.impl.blend;

import com.syvitia.video.framework.api.shader.FCustomBlendShader;
import com.syvitia.video.premiere.api.function.ICustomBlendFunction;

import vdeg.filter.BlendTextureShader;

public class EBlackBlend implements ICustomBlendFunction {
    private final BlendTextureShader blendShader;

    public EBlackBlend() {
        blendShader = new BlendTextureShader();
    }

    @Override
    public FCustomBlendShader getBlendShader() {
        return blendShader;
    }

    @Override
    public int getFunctionId() {
        return blendShader.getId();
    }
}
