/*
 * Every value it makes carries the startFrame and durationFrames given to the constructor; Layer
 * builds it with 0 and 1. The four public parse methods differ only in the kind number they pass
 * to keyframes. The value method uses that number to convert each raw JSON value: 0 float, 1
 * rounded integer, 2 point, 3 float array.
 */
package com.cylerix.lottie.model.animatable;

import android.graphics.PointF;

import com.cylerix.lottie.value.Keyframe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an animated property of the composition JSON ({"a":0|1,"k":value or keyframes}) into
 * keyframes. Keyframes without "e" end at the next keyframe's start value.
 */
public class AnimatableValueParser {
    private final float startFrame;
    private final float durationFrames;

    public AnimatableValueParser(float startFrame, float durationFrames) {
        this.startFrame = startFrame;
        this.durationFrames = durationFrames;
    }

    public AnimatableFloatValue parseFloat(JSONObject prop, float defaultValue) {
        return new AnimatableFloatValue(keyframes(prop, 0, defaultValue), startFrame, durationFrames);
    }

    public AnimatableIntegerValue parseInteger(JSONObject prop) {
        return new AnimatableIntegerValue(keyframes(prop, 1, 0), startFrame, durationFrames);
    }

    public AnimatablePathValue parsePoint(JSONObject prop, float defaultValue) {
        return new AnimatablePathValue(keyframes(prop, 2, defaultValue), startFrame, durationFrames);
    }

    public AnimatableFloatArrayValue parseFloatArray(JSONObject prop) {
        return new AnimatableFloatArrayValue(keyframes(prop, 3, 0), startFrame, durationFrames);
    }

    public static boolean isAnimated(JSONObject prop) {
        JSONArray k = prop == null ? null : prop.optJSONArray("k");
        // Only a non-empty k array whose first element is an object counts as animated; k 5 or k
        // [0, 0] is static.
        return k != null && k.length() > 0 && k.opt(0) instanceof JSONObject;
    }

    @SuppressWarnings("unchecked")
    private <T> List<Keyframe<T>> keyframes(JSONObject prop, int kind, float defaultValue) {
        List<Keyframe<T>> list = new ArrayList<>();
        Object k = prop == null ? null : prop.opt("k");
        if (!isAnimated(prop)) {
            // A static value becomes one hold keyframe at startFrame; a null prop or a missing k
            // gives the default.
            list.add(new Keyframe<>((T) value(k, kind, defaultValue), null, startFrame, null, true));
            return list;
        }
        JSONArray frames = (JSONArray) k;
        for (int i = 0; i < frames.length(); i++) {
            JSONObject frame = frames.optJSONObject(i);
            JSONObject next = frames.optJSONObject(i + 1);
            // The end value is e when present, otherwise the next keyframe's s; the last keyframe
            // without e has none.
            Object end = frame.has("e") ? frame.opt("e") : next != null ? next.opt("s") : null;
            T startValue = (T) value(frame.opt("s"), kind, defaultValue);
            T endValue = end == null ? null : (T) value(end, kind, defaultValue);
            // The last keyframe gets no end frame, so BaseKeyframeAnimation returns its start
            // value from then on.
            Float endFrame = next != null ? (float) next.optDouble("t") : null;
            list.add(new Keyframe<>(startValue, endValue, (float) frame.optDouble("t"), endFrame, frame.optInt("h") == 1));
        }
        return list;
    }

    private static Object value(Object raw, int kind, float defaultValue) {
        JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : null;
        // A missing or non-numeric first element falls back to defaultValue.
        float first = array != null ? (float) array.optDouble(0, defaultValue)
                : raw instanceof Number ? ((Number) raw).floatValue() : defaultValue;
        switch (kind) {
            case 0:
                return first;
            case 1:
                return Math.round(first);
            case 2:
                // A lone number fills both x and y. With scale's default of 100, k [50] gives (50,
                // 100) and k 50 gives (50, 50).
                return new PointF(first, array != null ? (float) array.optDouble(1, defaultValue) : first);
            default:
                float[] values = new float[array != null ? array.length() : 1];
                for (int i = 0; i < values.length; i++) {
                    // Array elements are read with optDouble(i), so non-numbers become NaN; a
                    // single number gives a one-element array.
                    values[i] = array != null ? (float) array.optDouble(i) : first;
                }
                return values;
        }
    }
}
