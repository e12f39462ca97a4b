/*
 * Supplies a single blend shader whose kind is fixed at construction by a flag: an alpha blend
 * filter when true, a blend shader drawer when false.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;

import java.util.ArrayList;

import vdeg.filter.AlphaBlendFilter;
import vdeg.filter.BlendShaderDrawer;

public class EMaskFilter implements IShaderFunction {

    private BlendShaderDrawer simpleFilter;
    private AlphaBlendFilter advancedFilter;
    private final boolean useAdvanced;

    /**
     * Only the filter matching the flag is created and the other stays null; the flag is final and
     * both getters branch on it, so they only touch the filter that was built.
     */
    public EMaskFilter(boolean useAdvanced) {
        this.useAdvanced = useAdvanced;
        if (useAdvanced) {
            advancedFilter = new AlphaBlendFilter();
        } else {
            simpleFilter = new BlendShaderDrawer();
        }
    }

    @Override
    public int getFunctionId() {
        if (useAdvanced) {
            return advancedFilter.getId();
        } else {
            return simpleFilter.getId();
        }
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> shaders = new ArrayList<>();
        if (useAdvanced) {
            shaders.add(advancedFilter);
        } else {
            shaders.add(simpleFilter);
        }
        return shaders;
    }
}
