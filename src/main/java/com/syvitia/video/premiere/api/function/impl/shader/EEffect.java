/*
 * Effect function that loads an animation model shader from the effect object's resource path and
 * limits it to the object's timeline range. A load that yields null becomes an
 * EInvalidArgumentException, so every constructed instance holds a shader. update re-applies the
 * timeline range after the object's bounds change.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EEffectObject;

import java.util.ArrayList;

import vdeg.filter.ModelAnimationShader;

public class EEffect implements IShaderFunction {
    private EEffectObject effectObject;
    private ModelAnimationShader shader;

    public EEffect(EEffectObject effectObject) throws EInvalidArgumentException {
        this.effectObject = effectObject;
        shader = ModelAnimationShader.loadModel(effectObject.getResourcePath());

        // A null result from loadModel is turned into the exception, with the resource path
        // included in its message.
        if (shader != null) {
            shader.setTimelineRange(effectObject.getTimelineFrom(), effectObject.getTimelineTo());
        } else {
            throw new EInvalidArgumentException("EEffect ResourcePath is Invalid, " + this.effectObject.getResourcePath());
        }
    }

    public EEffectObject getEffectObject() {
        return effectObject;
    }

    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> ret = new ArrayList<>();
        ret.add(this.shader);
        return ret;
    }

    public void update() {
        shader.setTimelineRange(effectObject.getTimelineFrom(), effectObject.getTimelineTo());
    }
}
