/*
 * The current frame is its only state, so setProgress must come before getValue. getValue scans
 * the whole keyframe list on each call, and lerp handles the value types the parser produces.
 */
package com.cylerix.lottie.animation.keyframe;

import android.graphics.PointF;

import com.cylerix.lottie.value.Keyframe;

import java.util.List;

/**
 * Plays a keyframe list: setProgress picks the frame (startFrame + progress * durationFrames),
 * getValue gives the value there, linearly interpolated between the start and end values of the current keyframe.
 */
public class BaseKeyframeAnimation<K, A> {
    private final List<Keyframe<K>> keyframes;
    private final float startFrame;
    private final float durationFrames;
    private float frame;

    public BaseKeyframeAnimation(List<Keyframe<K>> keyframes, float startFrame, float durationFrames) {
        this.keyframes = keyframes;
        this.startFrame = startFrame;
        this.durationFrames = durationFrames;
    }

    public void setProgress(float progress) {
        frame = startFrame + progress * durationFrames;
    }

    @SuppressWarnings("unchecked")
    public A getValue() {
        // An empty list gives null; lists built by the parser always have at least one keyframe.
        if (keyframes.isEmpty()) {
            return null;
        }
        Keyframe<K> keyframe = keyframes.get(0);
        // Takes the last keyframe, in list order, that starts at or before the frame; a frame
        // before all of them keeps the first.
        for (Keyframe<K> k : keyframes) {
            if (k.startFrame <= frame) {
                keyframe = k;
            }
        }
        // Hold keyframes, the last keyframe (which has no end frame) and zero-length spans return
        // the start value unchanged.
        if (keyframe.hold || keyframe.endValue == null || keyframe.endFrame == null || keyframe.endFrame <= keyframe.startFrame) {
            return (A) keyframe.startValue;
        }
        // Example: a keyframe spanning frames 10 to 20 with values 0 to 100 gives t 0.5 and value
        // 50 at frame 15; t is clamped to 0..1.
        float t = Math.max(0f, Math.min(1f, (frame - keyframe.startFrame) / (keyframe.endFrame - keyframe.startFrame)));
        return (A) lerp(keyframe.startValue, keyframe.endValue, t);
    }

    private static Object lerp(Object from, Object to, float t) {
        if (from instanceof Float) {
            return (Float) from + ((Float) to - (Float) from) * t;
        } else if (from instanceof Integer) {
            // Integers are rounded: 0 to 3 at t 0.5 gives 1.5, which rounds to 2.
            return Math.round((Integer) from + ((Integer) to - (Integer) from) * t);
        } else if (from instanceof PointF) {
            PointF a = (PointF) from;
            PointF b = (PointF) to;
            return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
        } else if (from instanceof float[]) {
            float[] a = (float[]) from;
            float[] b = (float[]) to;
            // Arrays of different lengths yield the shorter length.
            float[] out = new float[Math.min(a.length, b.length)];
            for (int i = 0; i < out.length; i++) {
                out[i] = a[i] + (b[i] - a[i]) * t;
            }
            return out;
        }
        return from;
    }
}
