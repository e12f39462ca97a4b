/*
 * Holds a set of nine adjustment values plus a timeline range, with static tables that give each
 * adjustment type's minimum, maximum and default. Every value starts at its default, which is the
 * midpoint of its range, except vignette, which takes its maximum. reset restores those defaults
 * and isDefaultSet compares against them. setValue writes one value by type, and the copy
 * constructor and clone duplicate the id and the nine values.
 */
package com.syvitia.video.premiere.api.model;

import com.syvitia.video.premiere.api.model.type.EAdjustType;

public class EAdjustObject {
    private float brightness;
    private float contrast;
    private float exposure;
    private float highlight;
    /**
     * The no-argument constructor leaves this at 0; only the copy constructor sets it, taking the
     * value from the source object.
     */
    public int id;
    private float saturation;
    private float sharpen;
    /**
     * startTime and endTime change only through setTimelineRange; the getTimeline and
     * getStart/getEnd getter pairs return the same two fields.
     */
    private long startTime;
    private long endTime;
    private float temperature;
    private float vignette;
    private float white;

    /**
     * This overrides Object.clone without calling super, so no Cloneable check takes place and the
     * copy comes entirely from the copy constructor.
     */
    public EAdjustObject clone() {
        return new EAdjustObject(this);
    }

    /**
     * Copies the id and the nine values but not startTime or endTime, so a copy's range stays 0 to
     * 0. A null source throws NullPointerException when its id is read.
     */
    public EAdjustObject(EAdjustObject adjustObject) {
        this.brightness = getDefaultValue(EAdjustType.BRIGHTNESS);
        this.contrast = getDefaultValue(EAdjustType.CONTRAST);
        this.saturation = getDefaultValue(EAdjustType.SATURATION);
        this.sharpen = getDefaultValue(EAdjustType.SHARPEN);
        this.white = getDefaultValue(EAdjustType.WHITE_BALANCE);
        this.vignette = getDefaultValue(EAdjustType.VIGNETTE);
        this.highlight = getDefaultValue(EAdjustType.HIGHLIGHT);
        this.exposure = getDefaultValue(EAdjustType.EXPOSURE);
        this.temperature = getDefaultValue(EAdjustType.TEMPERATURE);
        this.id = adjustObject.id;
        this.brightness = adjustObject.brightness;
        this.contrast = adjustObject.contrast;
        this.saturation = adjustObject.saturation;
        this.sharpen = adjustObject.sharpen;
        this.white = adjustObject.white;
        this.vignette = adjustObject.vignette;
        this.highlight = adjustObject.highlight;
        this.exposure = adjustObject.exposure;
        this.temperature = adjustObject.temperature;
    }

    public int getId() {
        return this.id;
    }

    public EAdjustObject() {
        this.brightness = getDefaultValue(EAdjustType.BRIGHTNESS);
        this.contrast = getDefaultValue(EAdjustType.CONTRAST);
        this.saturation = getDefaultValue(EAdjustType.SATURATION);
        this.sharpen = getDefaultValue(EAdjustType.SHARPEN);
        this.white = getDefaultValue(EAdjustType.WHITE_BALANCE);
        this.vignette = getDefaultValue(EAdjustType.VIGNETTE);
        this.highlight = getDefaultValue(EAdjustType.HIGHLIGHT);
        this.exposure = getDefaultValue(EAdjustType.EXPOSURE);
        this.temperature = getDefaultValue(EAdjustType.TEMPERATURE);
    }

    public float getSaturation() {
        return this.saturation;
    }

    public float getSharpen() {
        return this.sharpen;
    }

    public float getVignette() {
        return this.vignette;
    }

    public long getTimelineStart() {
        return this.startTime;
    }

    public long getTimelineEnd() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public EAdjustObject setTimelineRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        return this;
    }

    public float getWhite() {
        return this.white;
    }

    public float getHighlight() {
        return this.highlight;
    }

    public float getExposure() {
        return this.exposure;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public float getContrast() {
        return this.contrast;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public void reset() {
        this.brightness = getDefaultValue(EAdjustType.BRIGHTNESS);
        this.contrast = getDefaultValue(EAdjustType.CONTRAST);
        this.saturation = getDefaultValue(EAdjustType.SATURATION);
        this.sharpen = getDefaultValue(EAdjustType.SHARPEN);
        this.white = getDefaultValue(EAdjustType.WHITE_BALANCE);
        this.vignette = getDefaultValue(EAdjustType.VIGNETTE);
        this.highlight = getDefaultValue(EAdjustType.HIGHLIGHT);
        this.exposure = getDefaultValue(EAdjustType.EXPOSURE);
        this.temperature = getDefaultValue(EAdjustType.TEMPERATURE);
    }

    public boolean isDefaultSet() {
        // Uses exact float equality, so a value that is off from its default by any rounding error
        // counts as changed.
        return this.brightness == getDefaultValue(EAdjustType.BRIGHTNESS) && this.contrast == getDefaultValue(EAdjustType.CONTRAST) && this.saturation == getDefaultValue(EAdjustType.SATURATION) && this.sharpen == getDefaultValue(EAdjustType.SHARPEN) && this.white == getDefaultValue(EAdjustType.WHITE_BALANCE) && this.vignette == getDefaultValue(EAdjustType.VIGNETTE) && this.highlight == getDefaultValue(EAdjustType.HIGHLIGHT) && this.exposure == getDefaultValue(EAdjustType.EXPOSURE) && this.temperature == getDefaultValue(EAdjustType.TEMPERATURE);
    }

    /**
     * Types without a case fall to default and change nothing. A null type throws
     * NullPointerException, because a switch on a null enum does.
     */
    public void setValue(EAdjustType type, float value) {
        switch (type) {
            case BRIGHTNESS:
                this.brightness = value;
                break;
            case CONTRAST:
                this.contrast = value;
                break;
            case SATURATION:
                this.saturation = value;
                break;
            case SHARPEN:
                this.sharpen = value;
                break;
            case VIGNETTE:
                this.vignette = value;
                break;
            case HIGHLIGHT:
                this.highlight = value;
                break;
            case EXPOSURE:
                this.exposure = value;
                break;
            case TEMPERATURE:
                this.temperature = value;
                break;
            case WHITE_BALANCE:
                this.white = value;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the midpoint of getMinValue and getMaxValue; for example, a range of -1 to 3 gives
     * (3 + -1) / 2 = 1. A null type throws inside getMaxValue.
     */
    public static float getDefaultValue(EAdjustType adjustType) {
        if (adjustType == EAdjustType.VIGNETTE) {
            return getMaxValue(adjustType);
        }
        float maxValue = (getMaxValue(adjustType) + getMinValue(adjustType)) / 2.0f;
        // The expression -0.0f == 0.0f is true, so a negative-zero midpoint is replaced here by
        // positive zero, which Float.equals and printing treat differently.
        if (maxValue == 0.0f) {
            maxValue = 0.0f;
        }
        return maxValue;
    }

    /**
     * Null returns 1.0 here, while getMaxValue throws on null. Any type not listed also gets 1.0.
     */
    public static float getMinValue(EAdjustType adjustType) {
        if (adjustType == null) {
            return 1.0f;
        }
        switch (adjustType) {
            case BRIGHTNESS:
            case HIGHLIGHT:
                return -1.0f;
            case CONTRAST:
            case SATURATION:
                return 0.0f;
            case VIGNETTE:
                return 0.5f;
            case SHARPEN:
                return -4.0f;
            case EXPOSURE:
                return -10.0f;
            case TEMPERATURE:
                return -0.5f;
            case WHITE_BALANCE:
                return 2000.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * Picks the value by the enum's ordinal, not its constant: ordinals 1 and 2 give 2.0, 3 gives
     * 4.0, 6 gives 10.0, 7 gives 0.5, 8 gives 8000.0 and every other ordinal gives 1.0. Reordering
     * EAdjustType's constants therefore changes these maxima. A null type throws
     * NullPointerException at ordinal().
     */
    public static float getMaxValue(EAdjustType adjustType) {
        int ordinal = adjustType.ordinal();
        if (ordinal == 1 || ordinal == 2) {
            return 2.0f;
        }
        if (ordinal != 3) {
            if (ordinal != 6) {
                if (ordinal != 7) {
                    return ordinal != 8 ? 1.0f : 8000.0f;
                }
                return 0.5f;
            }
            return 10.0f;
        }
        return 4.0f;
    }
}
