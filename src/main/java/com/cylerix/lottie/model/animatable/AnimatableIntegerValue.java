/*
 * Keyframes of an integer property, each value rounded from its JSON number, with the frame range
 * that plays them.
 */
package com.cylerix.lottie.model.animatable;

import com.cylerix.lottie.value.Keyframe;

import java.util.List;

public class AnimatableIntegerValue extends BaseAnimatableValue<Integer> {
    public AnimatableIntegerValue(List<Keyframe<Integer>> keyframes, float startFrame, float durationFrames) {
        super(keyframes, startFrame, durationFrames);
    }
}
