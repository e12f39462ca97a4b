/*
 * Skin beauty function holding one shader. update copies lighting, red and buffering from the
 * beauty object into that shader; the constructor does not, so the object's settings reach the
 * shader only through update.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EBeautyObject;

import java.util.ArrayList;

import vdeg.filter.SkinBeautyFilter;

public class EBeauty implements IShaderFunction {
    private EBeautyObject beautyObject;
    private SkinBeautyFilter shader;

    public EBeauty(EBeautyObject beautyObject) {
        this.beautyObject = beautyObject;
        shader = new SkinBeautyFilter();
    }

    public EBeautyObject getEBeautyObject() {
        return beautyObject;
    }

    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        // A new list on each call, so callers may change it without affecting this object.
        ArrayList<FCommonShader> ret = new ArrayList<>();
        ret.add(this.shader);
        return ret;
    }

    public void update() {
        shader.setBeautyParams(beautyObject.getLighting(), beautyObject.getRed(), beautyObject.getBuffering());
    }
}
