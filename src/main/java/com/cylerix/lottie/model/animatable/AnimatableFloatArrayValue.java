/*
 * Keyframes of a float-array property, one float per JSON array element, with the frame range that
 * plays them.
 */
package com.cylerix.lottie.model.animatable;

import com.cylerix.lottie.value.Keyframe;

import java.util.List;

public class AnimatableFloatArrayValue extends BaseAnimatableValue<float[]> {
    public AnimatableFloatArrayValue(List<Keyframe<float[]>> keyframes, float startFrame, float durationFrames) {
        super(keyframes, startFrame, durationFrames);
    }
}
