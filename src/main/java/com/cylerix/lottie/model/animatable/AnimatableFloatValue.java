/*
 * Keyframes of a single float property, such as rotation or opacity, with the frame range that
 * plays them.
 */
package com.cylerix.lottie.model.animatable;

import com.cylerix.lottie.value.Keyframe;

import java.util.List;

public class AnimatableFloatValue extends BaseAnimatableValue<Float> {
    public AnimatableFloatValue(List<Keyframe<Float>> keyframes, float startFrame, float durationFrames) {
        super(keyframes, startFrame, durationFrames);
    }
}
