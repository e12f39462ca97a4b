/*
 * Creates the shader for one transition from a transition object and keeps that shader's timeline
 * range in step with the object. A non-null type chooses a built-in filter class; a null type
 * leaves the choice to TransitionFilter.create. Construction fails if neither path yields a
 * shader, so the later methods can rely on it being set.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.ETransitionObject;

import java.util.ArrayList;

import vdeg.filter.ColorTransitionFilter;
import vdeg.filter.DirectionTransitionFilter;
import vdeg.filter.PlainTransitionFilter;
import vdeg.filter.TransitionFilter;

public class ETransition implements IShaderFunction {

    private FCommonShader shader;

    private final ETransitionObject transitionObject;

    public ETransition(ETransitionObject object) throws EInvalidArgumentException {
        transitionObject = object;

        // Up, down, left and right share the direction filter; black and white blink share the
        // color filter. Any other non-null type leaves the shader null and ends in the exception
        // below.
        if (object.getType() != null) {
            switch (object.getType()) {
                case TRANSITION_TO_UP :
                case TRANSITION_TO_DOWN :
                case TRANSITION_TO_LEFT :
                case TRANSITION_TO_RIGHT :
                    shader = new DirectionTransitionFilter(object);
                    break;
                case TRANSITION_BLINK_BLACK :
                case TRANSITION_BLINK_WHITE :
                    shader = new ColorTransitionFilter(object);
                    break;
                case TRANSITION_OVERLAP :
                    shader = new PlainTransitionFilter(object);
                    break;
                default :
                    break;
            }
        } else {
            // Reached only when the type is null; the factory receives the whole object.
            shader = TransitionFilter.create(object);
        }

        // The message names the resource path even when the shader was missing because of an
        // unhandled type.
        if (shader == null) {
            throw new EInvalidArgumentException("Transition ResourcePath is Invalid, " + object.getResourcePath());
        }

        shader.setTimelineRange(object.getTimelineFrom(), object.getTimelineTo());
    }

    public ETransitionObject getETransitionObject() {
        return transitionObject;
    }

    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> shaders = new ArrayList<>();
        shaders.add(shader);
        return shaders;
    }

    /**
     * Only the timeline range is resynced; other changes to the transition object do not reach
     * this shader through this method.
     */
    public void update() {
        shader.setTimelineRange(transitionObject.getTimelineFrom(), transitionObject.getTimelineTo());
    }
}
