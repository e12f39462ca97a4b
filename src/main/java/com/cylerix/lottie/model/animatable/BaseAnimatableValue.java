package com.cylerix.lottie.model.animatable;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.value.Keyframe;

import java.util.List;

/**
 * Keyframes of one property read from the composition, with the composition's frame range so that
 * an animation made from them maps progress to frames.
 */
public class BaseAnimatableValue<V> {
    final List<Keyframe<V>> keyframes;
    final float startFrame;
    final float durationFrames;

    BaseAnimatableValue(List<Keyframe<V>> keyframes, float startFrame, float durationFrames) {
        this.keyframes = keyframes;
        this.startFrame = startFrame;
        this.durationFrames = durationFrames;
    }

    public BaseKeyframeAnimation<V, V> createAnimation() {
        return new BaseKeyframeAnimation<>(keyframes, startFrame, durationFrames);
    }
}
