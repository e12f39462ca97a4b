/*
 * Turns a layer's ef array into a list of effects, each holding its match name and one typed value
 * per usable control. The control's ty picks which parser method reads its v object. All values
 * come from the layer's parser, so their animations play on the same frame scale as the layer's
 * transform.
 */
package com.cylerix.lottie.model.animatable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The After Effects effects of a layer ("ef"): each effect has its match name and its values, typed
 * by the control kind (slider/angle, colour, point, checkbox/dropdown/layer).
 */
public class AnimatableEffect {
    private final List<Effect> effects = new ArrayList<>();

    public AnimatableEffect(JSONArray ef, AnimatableValueParser parser) {
        for (int i = 0; i < ef.length(); i++) {
            JSONObject item = ef.optJSONObject(i);
            // Null entries are skipped; an effect with no usable controls is still added with an
            // empty value list.
            if (item == null) {
                continue;
            }
            List<EffectValue<?>> values = new ArrayList<>();
            JSONArray controls = item.optJSONArray("ef");
            for (int j = 0; controls != null && j < controls.length(); j++) {
                JSONObject control = controls.optJSONObject(j);
                JSONObject v = control == null ? null : control.optJSONObject("v");
                // Controls without a v object leave no gap, so a value's position in the list can
                // differ from the control's position in the JSON.
                if (v == null) {
                    continue;
                }
                // ty defaults to 0, so a control without it is read as a float.
                switch (control.optInt("ty")) {
                    case 0:
                    case 1:
                        values.add(new EffectAnimatableFloatValue(parser.parseFloat(v, 0f)));
                        break;
                    case 2:
                        if (AnimatableValueParser.isAnimated(v)) {
                            values.add(new EffectAnimatableFloatArrayValue(parser.parseFloatArray(v)));
                        } else {
                            // A static array is stored as a plain float[]; the non-animated parse
                            // always yields exactly one keyframe, so get(0) always finds it.
                            values.add(new EffectFloatArrayValue(parser.parseFloatArray(v).keyframes.get(0).startValue));
                        }
                        break;
                    case 3:
                        values.add(new EffectAnimatablePathValue(parser.parsePoint(v, 0f)));
                        break;
                    default:
                        // Every other ty, negative ones included, is read as a rounded integer.
                        values.add(new EffectAnimatableIntegerValue(parser.parseInteger(v)));
                        break;
                }
            }
            effects.add(new Effect(item.optString("mn"), values));
        }
    }

    public List<Effect> getEffects() {
        return effects;
    }

    /**
     * One entry of ef, named by its mn match name.
     */
    public static class Effect {
        private final String matchName;
        private final List<EffectValue<?>> values;

        Effect(String matchName, List<EffectValue<?>> values) {
            this.matchName = matchName;
            this.values = values;
        }

        public String getMatchName() {
            return matchName;
        }

        public List<EffectValue<?>> values() {
            return values;
        }
    }

    /**
     * Subclasses only fix T, which records the parser method that produced the value.
     */
    public static class EffectValue<T> {
        private final T value;

        EffectValue(T value) {
            this.value = value;
        }

        public T value() {
            return value;
        }
    }

    public static class EffectAnimatableFloatValue extends EffectValue<AnimatableFloatValue> {
        EffectAnimatableFloatValue(AnimatableFloatValue value) {
            super(value);
        }
    }

    public static class EffectAnimatableIntegerValue extends EffectValue<AnimatableIntegerValue> {
        EffectAnimatableIntegerValue(AnimatableIntegerValue value) {
            super(value);
        }
    }

    public static class EffectAnimatablePathValue extends EffectValue<AnimatablePathValue> {
        EffectAnimatablePathValue(AnimatablePathValue value) {
            super(value);
        }
    }

    public static class EffectAnimatableFloatArrayValue extends EffectValue<AnimatableFloatArrayValue> {
        EffectAnimatableFloatArrayValue(AnimatableFloatArrayValue value) {
            super(value);
        }
    }

    /**
     * The only value type that is not animatable: a fixed array from a static ty 2 control.
     */
    public static class EffectFloatArrayValue extends EffectValue<float[]> {
        EffectFloatArrayValue(float[] value) {
            super(value);
        }
    }
}
