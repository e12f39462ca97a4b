/*
 * Blend step without scripts: it holds a source and destination BlendFactorType pair and applies
 * it to a BlendFuncSetter renderer created by ShaderRendererFactory.
 */
package com.syvitia.video.framework.api.shader;

import com.syvitia.video.framework.api.model.BlendFactorType;

import java.util.Locale;

import vdeg.framework.BlendFuncSetter;
import vdeg.framework.ShaderRendererFactory;

public class FFactorBlendShader extends FShader<BlendFuncSetter> {

    private BlendFactorType sourceFactor;
    private BlendFactorType destFactor;

    public FFactorBlendShader(BlendFactorType sourceFactor, BlendFactorType destFactor) {
        this.sourceFactor = sourceFactor;
        this.destFactor = destFactor;
        // The constructor only stores the factors; setBlendFunc is called from setFactors alone.
        setTarget(ShaderRendererFactory.createRenderer(FFactorBlendShader.this));
    }

    @Override
    public String describe() {
        return super.describe() + String.format(Locale.getDefault(), "[sfactor=%s,dfactor=%s]", sourceFactor, destFactor);
    }

    /**
     * Fields update even when target is null after release, so the getters return the new pair
     * although no renderer receives it.
     */
    public void setFactors(BlendFactorType sourceFactor, BlendFactorType destFactor) {
        this.sourceFactor = sourceFactor;
        this.destFactor = destFactor;
        if (target != null) {
            target.setBlendFunc(sourceFactor, destFactor);
        }
    }

    public BlendFactorType getSourceFactor() {
        return sourceFactor;
    }

    public BlendFactorType getDestFactor() {
        return destFactor;
    }

}
