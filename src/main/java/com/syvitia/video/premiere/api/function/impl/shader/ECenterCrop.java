/*
 * Center crop function holding one aspect fit shader sized once from the screen width and height
 * passed in; no method changes that size, so a new screen size needs a new instance.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;

import java.util.ArrayList;

import vdeg.filter.AspectFitShader;

public class ECenterCrop implements IShaderFunction {
    private final AspectFitShader shader;

    public ECenterCrop(int screenWidth, int screenHeight) {
        shader = new AspectFitShader(screenWidth, screenHeight);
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
