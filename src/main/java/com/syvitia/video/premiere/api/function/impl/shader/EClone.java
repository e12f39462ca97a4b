/*
 * Clone function around a single blend shader created with no settings; that shader's id is the
 * function id, and getShaders returns it in a new one-element list.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;

import java.util.ArrayList;

import vdeg.filter.BlendShader;

public class EClone implements IShaderFunction {
    private final BlendShader shader;

    public EClone() {
        shader = new BlendShader();
    }

    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> list = new ArrayList<>();
        list.add(shader);
        return list;
    }
}
