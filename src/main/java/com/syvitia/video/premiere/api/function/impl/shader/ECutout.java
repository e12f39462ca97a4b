/*
 * Chroma key function: the constructor stores the cutout object but configures nothing on the
 * shader. update copies the object's colour, power and shadow into it, so it must run after each
 * change to the object.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.ECutoutObject;

import java.util.ArrayList;

import vdeg.filter.ChromaKeyShader;

public class ECutout implements IShaderFunction {
    private ECutoutObject cutoutObject;
    private ChromaKeyShader shader;

    public ECutout(ECutoutObject cutoutObject) {
        this.cutoutObject = cutoutObject;
        shader = new ChromaKeyShader();
    }

    public ECutoutObject getECutoutObject() {
        return cutoutObject;
    }

    @Override
    public int getFunctionId() {
        // Id comes from the shader, not from the cutout object.
        return shader.getId();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> ret = new ArrayList<>();
        ret.add(this.shader);
        return ret;
    }

    public void update() {
        shader.setKeyColor(cutoutObject.getColor(), cutoutObject.getPower(), cutoutObject.getShadow());
    }
}
