/*
 * Keyframes of a two-value point property, such as anchor, position or scale, with the frame range
 * that plays them.
 */
package com.cylerix.lottie.model.animatable;

import com.cylerix.lottie.value.Keyframe;

import java.util.List;

public class AnimatablePathValue extends BaseAnimatableValue<android.graphics.PointF> {
    public AnimatablePathValue(List<Keyframe<android.graphics.PointF>> keyframes, float startFrame, float durationFrames) {
        super(keyframes, startFrame, durationFrames);
    }
}
