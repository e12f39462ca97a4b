/*
 * Holds nine colour-adjustment values for a timeline span and copies them to the engine's
 * EAdjustObject. Raw values use the engine's ranges and start at its defaults. getValue and
 * setNormalizedValue map them to and from 0–1 through normalize and interpolate, using each type's
 * engine min and max, with vignette inverted. The type field holds one AdjustType, which reset
 * clears. A parcel round trip carries the nine values and the type, but not the id or the timeline
 * range.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.type.AdjustType;
import com.syvitia.video.premiere.api.model.EAdjustObject;
import com.syvitia.video.premiere.api.model.type.EAdjustType;

public class AdjustObject implements Parcelable {

    public int id;

    /**
     * Defaults come from the engine, so isDefault and reset compare against and restore these same
     * values.
     */
    public float brightness = EAdjustObject.getDefaultValue(EAdjustType.BRIGHTNESS);
    public float contrast = EAdjustObject.getDefaultValue(EAdjustType.CONTRAST);
    public float saturation = EAdjustObject.getDefaultValue(EAdjustType.SATURATION);
    public float sharpen = EAdjustObject.getDefaultValue(EAdjustType.SHARPEN);
    public float whiteBalance = EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE);
    public float vignette = EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE);
    public float highlight = EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT);
    public float exposure = EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE);
    public float temperature = EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE);

    public AdjustType type;

    /**
     * Timeline span passed to the engine by applyTo; it is not parceled.
     */
    public long timelineStart;
    public long timelineEnd;

    public AdjustObject() {
    }

    // vignette returns its max value, other types the middle of their range
    public static float getMidValue(AdjustType adjustType) {
        // With a range of -1 to 1, a non-vignette type returns 0. For vignette, the max raw value
        // is what getValue maps to 0.
        EAdjustType eAdjustType = AdjustType.toEType(adjustType);
        if (adjustType == AdjustType.VIGNETTE) {
            return EAdjustObject.getMaxValue(eAdjustType);
        }
        return (EAdjustObject.getMaxValue(eAdjustType) + EAdjustObject.getMinValue(eAdjustType)) / 2;
    }

    @Override
    public AdjustObject clone() {
        // Unlike copy(), this goes through the copy constructor and so also carries the id.
        return new AdjustObject(this);
    }

    public AdjustObject copy() {
        // The id is left at 0 here, unlike in clone().
        AdjustObject copyObject = new AdjustObject();
        copyObject.brightness = this.brightness;
        copyObject.contrast = this.contrast;
        copyObject.saturation = this.saturation;
        copyObject.sharpen = this.sharpen;
        copyObject.whiteBalance = this.whiteBalance;
        copyObject.vignette = this.vignette;
        copyObject.highlight = this.highlight;
        copyObject.exposure = this.exposure;
        copyObject.temperature = this.temperature;
        copyObject.type = this.type;
        copyObject.timelineStart = this.timelineStart;
        copyObject.timelineEnd = this.timelineEnd;
        return copyObject;
    }

    //返回 0-1 的值
    public float getValue(AdjustType type) {
        // The result lies in 0–1 only when the raw value is inside the engine range. Example:
        // brightness 0.5 with a range of -1 to 1 gives (0.5+1)/2 = 0.75. Vignette is inverted, so
        // a raw value at its max gives 0. A null type throws before any value is read.
        EAdjustType adjustType = AdjustType.toEType(type);
        switch (type) {
            case VIGNETTE: {
                return 1 - normalize(vignette, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case BRIGHTNESS: {
                return normalize(brightness, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case CONTRAST: {
                return normalize(contrast, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case SATURATION: {
                return normalize(saturation, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case SHARPEN: {
                return normalize(sharpen, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case HIGHLIGHT: {
                return normalize(highlight, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case EXPOSURE: {
                return normalize(exposure, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case TEMPERATURE: {
                return normalize(temperature, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
            case WHITE_BALANCE: {
                return normalize(whiteBalance, EAdjustObject.getMinValue(adjustType), EAdjustObject.getMaxValue(adjustType));
            }
        }
        // Returned for any AdjustType constant that has no case above.
        return 0;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public AdjustType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public float getTemperature() {
        return temperature;
    }

    public long getTimelineEnd() {
        return timelineEnd;
    }

    public long getTimelineStart() {
        return timelineStart;
    }

    public float getVignette() {
        return vignette;
    }

    public boolean isDefault() {
        // Uses exact float equality, so a value that went through setNormalizedValue can differ in
        // its last bits and count as non-default. type and the timeline range are not considered.
        boolean result = brightness == EAdjustObject.getDefaultValue(EAdjustType.BRIGHTNESS)
                && contrast == EAdjustObject.getDefaultValue(EAdjustType.CONTRAST)
                && saturation == EAdjustObject.getDefaultValue(EAdjustType.SATURATION)
                && sharpen == EAdjustObject.getDefaultValue(EAdjustType.SHARPEN)
                && whiteBalance == EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE)
                && vignette == EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE)
                && highlight == EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT)
                && exposure == EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE)
                && temperature == EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE);
        return result;
    }

    public void reset() {
        brightness = EAdjustObject.getDefaultValue(EAdjustType.BRIGHTNESS);
        contrast = EAdjustObject.getDefaultValue(EAdjustType.CONTRAST);
        saturation = EAdjustObject.getDefaultValue(EAdjustType.SATURATION);
        sharpen = EAdjustObject.getDefaultValue(EAdjustType.SHARPEN);
        whiteBalance = EAdjustObject.getDefaultValue(EAdjustType.WHITE_BALANCE);
        vignette = EAdjustObject.getDefaultValue(EAdjustType.VIGNETTE);
        highlight =  EAdjustObject.getDefaultValue(EAdjustType.HIGHLIGHT);
        exposure = EAdjustObject.getDefaultValue(EAdjustType.EXPOSURE);
        temperature =  EAdjustObject.getDefaultValue(EAdjustType.TEMPERATURE);
        // Also clears type, but keeps the id and the timeline range.
        type = null;
    }

    public void setType(AdjustType type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns this so calls can be chained.
     */
    public AdjustObject setTimelineRange(long start, long end) {
        this.timelineStart = start;
        this.timelineEnd = end;
        return this;
    }

    public void setValue(AdjustType adjustType, float value) {
        // A null type throws at the switch; a constant without a case leaves every field
        // unchanged.
        switch (adjustType) {
            case VIGNETTE: {
                vignette = value;
                break;
            }
            case BRIGHTNESS: {
                brightness = value;
                break;
            }
            case CONTRAST: {
                contrast = value;
                break;
            }
            case SATURATION: {
                saturation = value;
                break;
            }
            case SHARPEN: {
                sharpen = value;
                break;
            }
            case HIGHLIGHT: {
                highlight = value;
                break;
            }
            case EXPOSURE: {
                exposure = value;
                break;
            }
            case TEMPERATURE: {
                temperature = value;
                break;
            }
            case WHITE_BALANCE: {
                whiteBalance = value;
                break;
            }
        }
    }

    //value from 0 - 1
    public void setNormalizedValue(AdjustType adjustType, float value) {
        // Vignette is inverted before mapping, mirroring getValue, so 0.2 becomes 0.8 here.
        // getValue then returns about the same input.
        if (adjustType == AdjustType.VIGNETTE) {
            value = 1 - value;
        }
        EAdjustType eAdjustType = AdjustType.toEType(adjustType);
        // Maps 0–1 onto the engine range: 0.75 in -1 to 1 gives -1 + 2*0.75 = 0.5.
        value = interpolate(value, EAdjustObject.getMinValue(eAdjustType), EAdjustObject.getMaxValue(eAdjustType));
        //in case NaN
        value = String.valueOf(value).equals("NaN") ? 0 : value;
        setValue(adjustType, value);
    }

    public EAdjustObject toEAdjustObject() {
        EAdjustObject eAdjustObject = new EAdjustObject();
        applyTo(eAdjustObject);
        return eAdjustObject;
    }

    public AdjustObject(AdjustObject object) {
        this.id = object.id;
        this.brightness = object.brightness;
        this.contrast = object.contrast;
        this.saturation = object.saturation;
        this.sharpen = object.sharpen;
        this.whiteBalance = object.whiteBalance;
        this.vignette = object.vignette;
        this.highlight = object.highlight;
        this.exposure = object.exposure;
        this.temperature = object.temperature;
        this.timelineStart = object.timelineStart;
        this.timelineEnd = object.timelineEnd;
        this.type = object.type;
    }

    public static final Creator<AdjustObject> CREATOR = new Creator<AdjustObject>() {
        @Override
        public AdjustObject createFromParcel(Parcel in) {
            return new AdjustObject(in);
        }

        @Override
        public AdjustObject[] newArray(int size) {
            return new AdjustObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in AdjustObject(Parcel). id and the timeline range are
        // not written, so an unparceled object has them at 0.
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
        dest.writeFloat(sharpen);
        dest.writeFloat(whiteBalance);
        dest.writeFloat(vignette);
        dest.writeFloat(highlight);
        dest.writeFloat(exposure);
        dest.writeFloat(temperature);
        // -1 encodes a null type; otherwise the ordinal is written, so reordering AdjustType
        // changes how stored parcels decode.
        if (type != null) {
            dest.writeInt(type.ordinal());
        } else {
            dest.writeInt(-1);
        }
    }

    public AdjustObject(Parcel in) {
        brightness = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
        sharpen = in.readFloat();
        whiteBalance = in.readFloat();
        vignette = in.readFloat();
        highlight = in.readFloat();
        exposure = in.readFloat();
        temperature = in.readFloat();
        int tmpType = in.readInt();
        // A negative value leaves type null. An ordinal beyond values() throws.
        if (tmpType >= 0) {
            type = AdjustType.values()[tmpType];
        }
    }

    /**
     * Sends the raw values, not normalized ones, plus the id and the timeline range; type is not
     * passed.
     */
    public void applyTo(EAdjustObject adjustObject) {
        adjustObject.id = id;
        adjustObject.setValue(EAdjustType.BRIGHTNESS, brightness);
        adjustObject.setValue(EAdjustType.CONTRAST, contrast);
        adjustObject.setValue(EAdjustType.SATURATION, saturation);
        adjustObject.setValue(EAdjustType.SHARPEN, sharpen);
        adjustObject.setValue(EAdjustType.WHITE_BALANCE, whiteBalance);
        adjustObject.setValue(EAdjustType.VIGNETTE, vignette);
        adjustObject.setValue(EAdjustType.HIGHLIGHT, highlight);
        adjustObject.setValue(EAdjustType.EXPOSURE, exposure);
        adjustObject.setValue(EAdjustType.TEMPERATURE, temperature);
        adjustObject.setTimelineRange(timelineStart,timelineEnd);
    }

    /**
     * Equal min and max divide by zero, which gives NaN or infinity.
     */
    public final float normalize(float value, float min, float max) {
        return (value - min) / (max - min);
    }

    /**
     * Inverse of normalize: normalize(interpolate(v, a, b), a, b) returns v up to float rounding.
     */
    public final float interpolate(float normalizedValue, float min, float max) {
        return min + (max - min) * normalizedValue;
    }
}
