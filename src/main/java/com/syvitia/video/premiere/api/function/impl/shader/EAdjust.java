/*
 * Adjustment function whose shaders come from an adjust manager built on the adjust object. The
 * constructor writes the manager's last id back into that object, so the caller's object and
 * getFunctionId agree. update applies a time range and returns the list applyTimeline reports for
 * removal.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EAdjustObject;

import java.util.ArrayList;

import vdeg.filter.AdjustManager;

public class EAdjust implements IShaderFunction {
    private EAdjustObject adjustObject;
    private AdjustManager shaderHelper;

    public EAdjust(EAdjustObject adjustObject) {
        this.adjustObject = adjustObject;
        shaderHelper = new AdjustManager(adjustObject);
        // Must come after the manager is built, since the id is read from it; any id already on
        // the caller's object is overwritten.
        this.adjustObject.id = shaderHelper.getLastId();
    }

    public EAdjustObject getEAdjustObject() {
        return adjustObject;
    }

    @Override
    public int getFunctionId() {
        return adjustObject.id;
    }

    public ArrayList<FCommonShader> getNeedRemoveShaders() {
        return shaderHelper.getRemovedEffects();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        return shaderHelper.getEffects();
    }

    public ArrayList<FCommonShader> update(long fromUs, long toUs) {
        // an empty result is reported as null
        ArrayList<FCommonShader> removed = shaderHelper.applyTimeline(fromUs, toUs);
        if (removed != null && removed.size() > 0) {
            return removed;
        }
        return null;
    }
}
