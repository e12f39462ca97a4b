/*
 * Keeps one colour-adjustment filter per adjustment type, keyed by the type's ordinal, and keeps
 * that set in step with an EAdjustObject. buildEffects makes a fresh map from the object. That map
 * always holds a brightness filter, and holds each other filter only when its value differs from
 * the type's default. The constructor and updateFromObject both use it. applyTimeline works on the
 * existing map in place: it updates filters that stay, moves those whose value went back to
 * default into removedEffects, and returns only the newly created ones. removedEffects is emptied
 * at the start of every applyTimeline and buildEffects call, so callers must read it before the
 * next such call.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.model.EAdjustObject;
import com.syvitia.video.premiere.api.model.type.EAdjustType;

import java.util.ArrayList;
import java.util.HashMap;

public class AdjustManager {
    /**
     * Sentinel that getEffectValue returns when no filter exists for a type; applyTimeline
     * compares against it to choose between creating and updating a filter.
     */
    private final int noValue = -100000;
    /**
     * Filters dropped by the latest applyTimeline call; getRemovedEffects hands out this same list
     * object, which the next applyTimeline or buildEffects call empties.
     */
    private ArrayList<FCommonShader> removedEffects = new ArrayList<>();
    private EAdjustObject ob;
    /**
     * Active filters keyed by EAdjustType ordinal, so each type has at most one filter.
     */
    private HashMap<Integer, FloatParamFilter> effectsByType;

    public AdjustManager(EAdjustObject effectObject) {
        this.ob = effectObject;
        effectsByType = buildEffects();
    }

    /**
     * Returns a new filter with its constructor defaults for the given type; any type not listed
     * in the switch yields null.
     */
    private FloatParamFilter createEffect(EAdjustType type) {
        FloatParamFilter effect = null;
        switch (type) {
            case BRIGHTNESS:
                effect = new BrightnessShader();
                break;
            case CONTRAST:
                effect = new ContrastEffect();
                break;
            case SATURATION:
                effect = new SaturationEffect();
                break;
            case SHARPEN:
                effect = new SharpenEffect();
                break;
            case VIGNETTE:
                effect = new VignetteFilter();
                break;
            case HIGHLIGHT:
                effect = new ShadowHighlightFilter();
                break;
            case EXPOSURE:
                effect = new ExposureFilter();
                break;
            case TEMPERATURE:
                effect = new TemperatureFilter();
                break;
            case WHITE_BALANCE:
                effect = new WhiteBalanceFilter();
                break;
        }
        return effect;
    }

    /**
     * Gives the filter's current intensity, or noValue when the map holds no filter for the type;
     * applyTimeline only tests the result against noValue and never uses the intensity itself.
     */
    private float getEffectValue(EAdjustType type) {
        FloatParamFilter filter = effectsByType.get(type.ordinal());
        return filter == null ? noValue : filter.getIntensity();
    }

    /**
     * Brings the filters in line with the current values of ob and gives every created or updated
     * filter the range startTime to endTime. Returns only the filters created in this call, or
     * null when none were, so callers must handle both. For example, if contrast is present but ob
     * contrast is back at default, and saturation is absent but ob saturation is non-default, the
     * result holds the new saturation filter and getRemovedEffects holds the contrast one.
     */
    public ArrayList<FCommonShader> applyTimeline(long startTime, long endTime) {
        removedEffects.clear();
        // Without a map, everything is rebuilt from ob using ob's own start and end times rather
        // than the arguments, and all filters are returned.
        if (effectsByType == null) {
            effectsByType = buildEffects();
            return new ArrayList<>(effectsByType.values());
        } else {
            int type;
            FloatParamFilter effect;
            // New filters are gathered here so that the return value can list only them, apart
            // from filters that already existed.
            HashMap<Integer, FloatParamFilter> newEffects = new HashMap<>();

            type = EAdjustType.BRIGHTNESS.ordinal();
            // Brightness is created whatever its value and is never removed, which matches
            // buildEffects always adding it.
            if (getEffectValue(EAdjustType.BRIGHTNESS) == noValue) {
                effect = createEffect(EAdjustType.BRIGHTNESS);
                effect.setAmount(ob.getBrightness());
                effect.setTimelineRange(startTime, endTime);
                newEffects.put(type, effect);
            } else {
                effectsByType.get(type).setAmount(ob.getBrightness()).setTimelineRange(startTime, endTime);
            }

            type = EAdjustType.CONTRAST.ordinal();
            if (getEffectValue(EAdjustType.CONTRAST) == noValue) {
                // An absent filter is created only when the value differs from the default, judged
                // by exact equality.
                if (ob.getContrast() != EAdjustObject.getDefaultValue(EAdjustType.CONTRAST)) {
                    effect = createEffect(EAdjustType.CONTRAST);
                    effect.setAmount(ob.getContrast());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                // A present filter whose value is back at default goes to removedEffects and
                // leaves the map; otherwise it gets the new amount and range.
                if (ob.getContrast() == EAdjustObject.getDefaultValue(EAdjustType.CONTRAST)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getContrast()).setTimelineRange(startTime, endTime);
                }
            }

            // Saturation, sharpen, temperature, white balance, vignette, highlight and exposure
            // repeat the contrast pattern, each with its own getter on ob; white balance reads
            // getWhite.
            type = EAdjustType.SATURATION.ordinal();
            if (getEffectValue(EAdjustType.SATURATION) == noValue) {
                if (ob.getSaturation() != EAdjustObject.getDefaultValue(EAdjustType.SATURATION)) {
                    effect = createEffect(EAdjustType.SATURATION);
                    effect.setAmount(ob.getSaturation());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getSaturation() == EAdjustObject.getDefaultValue(EAdjustType.SATURATION)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getSaturation()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.SHARPEN.ordinal();
            if (getEffectValue(EAdjustType.SHARPEN) == noValue) {
                if (ob.getSharpen() != EAdjustObject.getDefaultValue(EAdjustType.SHARPEN)) {
                    effect = createEffect(EAdjustType.SHARPEN);
                    effect.setAmount(ob.getSharpen());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getSharpen() == EAdjustObject.getDefaultValue(EAdjustType.SHARPEN)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getSharpen()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.TEMPERATURE.ordinal();
            if (getEffectValue(EAdjustType.TEMPERATURE) == noValue) {
                if (ob.getTemperature() != EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE)) {
                    effect = createEffect(EAdjustType.TEMPERATURE);
                    effect.setAmount(ob.getTemperature());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getTemperature() == EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getTemperature()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.WHITE_BALANCE.ordinal();
            if (getEffectValue(EAdjustType.WHITE_BALANCE) == noValue) {
                if (ob.getWhite() != EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE)) {
                    effect = createEffect(EAdjustType.WHITE_BALANCE);
                    effect.setAmount(ob.getWhite());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getWhite() == EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getWhite()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.VIGNETTE.ordinal();
            if (getEffectValue(EAdjustType.VIGNETTE) == noValue) {
                if (ob.getVignette() != EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE)) {
                    effect = createEffect(EAdjustType.VIGNETTE);
                    effect.setAmount(ob.getVignette());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getVignette() == EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getVignette()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.HIGHLIGHT.ordinal();
            if (getEffectValue(EAdjustType.HIGHLIGHT) == noValue) {
                if (ob.getHighlight() != EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT)) {
                    effect = createEffect(EAdjustType.HIGHLIGHT);
                    effect.setAmount(ob.getHighlight());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getHighlight() == EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getHighlight()).setTimelineRange(startTime, endTime);
                }
            }

            type = EAdjustType.EXPOSURE.ordinal();
            if (getEffectValue(EAdjustType.EXPOSURE) == noValue) {
                if (ob.getExposure() != EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE)) {
                    effect = createEffect(EAdjustType.EXPOSURE);
                    effect.setAmount(ob.getExposure());
                    effect.setTimelineRange(startTime, endTime);
                    newEffects.put(type, effect);
                }
            } else {
                effect = effectsByType.get(type);
                if (ob.getExposure() == EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE)) {
                    removedEffects.add(effect);
                    effectsByType.remove(type);
                } else {
                    effectsByType.get(type).setAmount(ob.getExposure()).setTimelineRange(startTime, endTime);
                }
            }
            // New filters are merged only after every type has been checked; the returned list is
            // a new list, so editing it leaves the map unchanged.
            if (newEffects.size() > 0) {
                effectsByType.putAll(newEffects);
                return new ArrayList<>(newEffects.values());
            }
        }
        // Reached when the map existed but nothing was created, which includes calls that only
        // updated or removed filters.
        return null;
    }

    /**
     * Replaces the source object and rebuilds every filter from scratch. The old filters simply
     * leave the map, and because buildEffects clears removedEffects, getRemovedEffects does not
     * report them.
     */
    public ArrayList<FCommonShader> updateFromObject(EAdjustObject object) {
        this.ob = object;
        effectsByType = buildEffects();
        return new ArrayList<>(effectsByType.values());
    }

    /**
     * Builds a new map from ob, using ob's start and end times for every filter, and clears
     * removedEffects. It does not assign effectsByType, so a caller that wants the result active
     * must store it.
     */
    public HashMap<Integer, FloatParamFilter> buildEffects() {
        removedEffects.clear();
        HashMap<Integer, FloatParamFilter> rs = new HashMap<>();
        // Brightness is added unconditionally; every other type is added only when its value
        // differs from EAdjustObject's default for it.
        FloatParamFilter brightnessEffect = createEffect(EAdjustType.BRIGHTNESS);
        brightnessEffect.setTimelineRange(ob.getStartTime(), ob.getEndTime());
        brightnessEffect.setAmount(ob.getBrightness());
        rs.put(EAdjustType.BRIGHTNESS.ordinal(), brightnessEffect);
        if (ob.getContrast() != EAdjustObject.getDefaultValue(EAdjustType.CONTRAST)) {
            FloatParamFilter e = createEffect(EAdjustType.CONTRAST);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getContrast());
            rs.put(EAdjustType.CONTRAST.ordinal(), e);
        }
        if (ob.getSaturation() != EAdjustObject.getDefaultValue(EAdjustType.SATURATION)) {
            FloatParamFilter e = createEffect(EAdjustType.SATURATION);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getSaturation());
            rs.put(EAdjustType.SATURATION.ordinal(), e);
        }
        if (ob.getSharpen() != EAdjustObject.getDefaultValue(EAdjustType.SHARPEN)) {
            FloatParamFilter e = createEffect(EAdjustType.SHARPEN);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getSharpen());
            rs.put(EAdjustType.SHARPEN.ordinal(), e);
        }
        if (ob.getWhite() != EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE)) {
            FloatParamFilter e = createEffect(EAdjustType.WHITE_BALANCE);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getWhite());
            rs.put(EAdjustType.WHITE_BALANCE.ordinal(), e);
        }
        if (ob.getVignette() != EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE)) {
            FloatParamFilter e = createEffect(EAdjustType.VIGNETTE);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getVignette());
            rs.put(EAdjustType.VIGNETTE.ordinal(), e);
        }
        if (ob.getHighlight() != EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT)) {
            FloatParamFilter e = createEffect(EAdjustType.HIGHLIGHT);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getHighlight());
            rs.put(EAdjustType.HIGHLIGHT.ordinal(), e);
        }
        if (ob.getExposure() != EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE)) {
            FloatParamFilter e = createEffect(EAdjustType.EXPOSURE);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getExposure());
            rs.put(EAdjustType.EXPOSURE.ordinal(), e);
        }

        if (ob.getTemperature() != EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE)) {
            FloatParamFilter e = createEffect(EAdjustType.TEMPERATURE);
            e.setTimelineRange(ob.getStartTime(), ob.getEndTime());
            e.setAmount(ob.getTemperature());
            rs.put(EAdjustType.TEMPERATURE.ordinal(), e);
        }
        return rs;
    }

    /**
     * Returns a new list copy of the active filters on each call.
     */
    public ArrayList<FCommonShader> getEffects() {
        return new ArrayList<>(effectsByType.values());
    }

    public ArrayList<FCommonShader> getRemovedEffects() {
        return removedEffects;
    }

    /**
     * Returns the id of the filter in the last position of the map's values, or 0 when there are
     * none. HashMap does not guarantee insertion order, so this is last in the map's iteration
     * order and not necessarily the newest filter.
     */
    public int getLastId() {
        int lastId = 0;
        if (effectsByType != null && effectsByType.size() != 0) {
            ArrayList<FloatParamFilter> its = new ArrayList<>(effectsByType.values());
            FloatParamFilter filter = its.get(effectsByType.size() - 1);
            lastId = filter.getId();
        }
        return lastId;
    }
}
