package com.cylerix.lottie.value;

/**
 * One keyframe of an animated property: the value at startFrame, the value it moves to by
 * endFrame, and whether it holds its start value instead of interpolating.
 */
public class Keyframe<T> {
    public final T startValue;
    public T endValue;
    public final float startFrame;
    public Float endFrame;
    public final boolean hold;

    public Keyframe(T startValue, T endValue, float startFrame, Float endFrame, boolean hold) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.hold = hold;
    }
}
