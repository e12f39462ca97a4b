/*
 * Wraps one mask-shape shader loaded from the mask object's resource path and keeps its shape
 * parameters in step with that object in both directions. initValue copies the loaded shader's
 * values into the object, and update pushes the object's values back into the shader and reapplies
 * its timeline range. The mask object is held by reference, so edits made to it reach the shader
 * only on the next update call.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EMaskObject;

import java.util.ArrayList;

import vdeg.filter.MaskShapeFilter;

public class EMask implements IShaderFunction {

    private final EMaskObject maskObject;
    private final MaskShapeFilter shader;

    /**
     * Throws instead of returning a half-built function when the resource path cannot be loaded,
     * so every other method can use the shader without a null check.
     */
    public EMask(final EMaskObject object) throws EInvalidArgumentException {
        maskObject = object;

        shader = MaskShapeFilter.load(object.getResourcePath());
        if (shader == null) {
            throw new EInvalidArgumentException("EMask ResourcePath is Invalid, " + object.getResourcePath());
        }

        shader.setTimelineRange(object.getTimelineFrom(), object.getTimelineTo());
    }


    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    public EMaskObject getMaskObject() {
        return maskObject;
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        // A new one-element list is built on each call, so callers that change the list do not
        // change what this function holds.
        ArrayList<FCommonShader> shaders = new ArrayList<>();
        shaders.add(shader);
        return shaders;
    }

    /**
     * Copies shader to model, the reverse of update. Size, center, degrees, distance and corner
     * radius are copied only when the shader reports a value, so the object keeps its own value
     * for any the shader leaves null; aspect ratio, feather step and invert are always copied.
     */
    public void initValue() {
        maskObject.setAspectRatio(shader.getAspectRatio());
        if (shader.getSize() != null) {
            // Only the first two array elements are read, as two separate arguments.
            maskObject.setSize(shader.getSize()[0], shader.getSize()[1]);
        }
        if (shader.getCenter() != null) {
            maskObject.setCenter(shader.getCenter()[0], shader.getCenter()[1]);
        }
        if (shader.getDegrees() != null) {
            maskObject.setDegrees(shader.getDegrees());
        }
        if (shader.getDistance() != null) {
            maskObject.setDistance(shader.getDistance());
        }
        if (shader.getCornerRadius() != null) {
            maskObject.setCornerRadius(shader.getCornerRadius());
        }

        maskObject.setFeatherStep(shader.getFeatherStep());
        maskObject.setInvert(shader.isInverted());
    }

    /**
     * Copies model to shader, with the same null rule as initValue: a null field on the object
     * leaves the shader's current value in place.
     */
    public void update() {
        shader.setAspectRatio(maskObject.getAspectRatio());
        if (maskObject.getSize() != null) {
            shader.setSize(maskObject.getSize());
        }
        if (maskObject.getCenter() != null) {
            shader.setCenter(maskObject.getCenter());
        }
        if (maskObject.getDegrees() != null) {
            shader.setDegrees(maskObject.getDegrees());
        }
        if (maskObject.getDistance() != null) {
            shader.setDistance(maskObject.getDistance());
        }
        if (maskObject.getCornerRadius() != null) {
            shader.setCornerRadius(maskObject.getCornerRadius());
        }

        shader.setFeatherStep(maskObject.getFeatherStep());
        shader.setInvert(maskObject.isInvert());

        // The timeline range is reapplied here as well as in the constructor, so a changed start
        // or end on the object takes effect.
        shader.setTimelineRange(maskObject.getTimelineFrom(), maskObject.getTimelineTo());
    }

}
