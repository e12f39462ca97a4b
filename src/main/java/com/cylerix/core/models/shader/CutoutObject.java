/*
 * Holds the cutout settings (level, power, shadow, color) for one object, which can be copied and
 * passed between Android components as a Parcel. New objects start at level 1, power 10, shadow 0
 * and color 0, and reset and resetPowerAndShadow return the later fields to those values. For the
 * engine, toEObject or fillEObject copies color, power and shadow onto an ECutoutObject; level and
 * id are not carried across.
 */
package com.cylerix.core.models.shader;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.model.ECutoutObject;

public class CutoutObject implements Parcelable {

    /**
     * 扣取id
     */
    transient public int                  id;
    /**
     * 扣取等级
     */
    public int                            level  = 1;
    /**
     * 扣取长度
     */
    public int                            power  = 10;
    /**
     * 扣取阴影长度
     */
    public int                            shadow = 0;
    /**
     * 扣取的颜色
     */
    public int                            color  = 0;

    public CutoutObject() {
    }

    /**
     * Copies every field including id, so copy() yields an independent object with the same id.
     */
    public CutoutObject(CutoutObject cutoutObject){
        id = cutoutObject.id;
        level = cutoutObject.level;
        power = cutoutObject.power;
        shadow = cutoutObject.shadow;
        color = cutoutObject.color;
    }

    public CutoutObject copy(){
        return new CutoutObject(this);
    }

    public int getColor() {
        return color;
    }

    public int getPower() {
        return power;
    }

    public int getShadow() {
        return shadow;
    }

    public int getId() {
        return id;
    }

    /**
     * Leaves level and id untouched; only the three values that fillEObject sends to the engine go
     * back to their starting values.
     */
    public void reset() {
        power = 10;
        shadow = 0;
        color = 0;
    }

    public void resetPowerAndShadow() {
        power = 10;
        shadow = 0;
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 扣取效果级别
     *
     * @param level 等级
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 扣取范围控制
     *
     * @param power 长度
     */
    public void setPower(int power) {
        this.power = power;
    }

    /**
     * 扣取阴影范围控制
     *
     * @param shadow 阴影长度
     */
    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    /**
     * 扣取id
     *
     * @param id id
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (level, power, shadow, color) must match the read order in the
        // Parcel constructor below; id is not written, so an object rebuilt from a Parcel has id
        // 0.
        dest.writeInt(this.level);
        dest.writeInt(this.power);
        dest.writeInt(this.shadow);
        dest.writeInt(this.color);
    }

    public CutoutObject(Parcel parcel) {
        this.level = parcel.readInt();
        this.power = parcel.readInt();
        this.shadow = parcel.readInt();
        this.color = parcel.readInt();
    }

    public static final Creator<CutoutObject> CREATOR = new Creator<CutoutObject>() {
        @Override
        public CutoutObject createFromParcel(Parcel source) {
            return new CutoutObject(source);
        }

        @Override
        public CutoutObject[] newArray(int size) {
            return new CutoutObject[size];
        }
    };

    public ECutoutObject toEObject() {
        return fillEObject(new ECutoutObject());
    }

    /**
     * A null argument gets a fresh ECutoutObject, so callers must use the returned object rather
     * than the one they passed.
     */
    public ECutoutObject fillEObject(ECutoutObject cutoutObject) {
        if (null == cutoutObject) {
            cutoutObject = new ECutoutObject();
        }
        cutoutObject.setColor(getColor());
        cutoutObject.setPower(getPower());
        cutoutObject.setShadow(getShadow());
        return cutoutObject;
    }
}
