/*
 * Holds one animation line: a time span from lineFrom to lineTo, a trim span, an audio-mute flag
 * and the list of AnimationObject frames drawn along it. Instances come from one of three
 * constructors, are duplicated with copy and are passed between Android components as a
 * Parcelable. The Parcel constructor must read in the order writeToParcel writes: four floats, the
 * typed frame list, then the mute flag. isValid is the one check for a non-null, non-empty frame
 * list, and copy relies on it.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条动画线
 */
public class AnimationGroup implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array whose
     * slots are null.
     */
    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(final Parcel in) {
            return new AnimationGroup(in);
        }

        @Override
        public AnimationGroup[] newArray(final int size) {
            return new AnimationGroup[size];
        }
    };
    /**
     * 线的开始时间 默认为0
     */
    private float lineFrom = 0;
    /**
     * 线的结束时间 默认为0
     */
    private float lineTo = 0;
    /**
     * 次级片段的开始时间 默认为0
     */
    private float trimStart = 0;
    /**
     * 次级片段的结束时间 默认为0
     */
    private float trimEnd = 0;
    /**
     * 是否静音
     */
    private boolean audioMute = false;

    private List<AnimationObject> animationObjectList;

    /**
     * 默认线 时间为0 0
     *
     * @param animationObjectList animationObjectList
     */
    public AnimationGroup(final List<AnimationObject> animationObjectList) {
        // The list is stored by reference, so later changes the caller makes to it show up here;
        // all four time fields stay at 0.
        this.animationObjectList = animationObjectList;
    }

    /**
     * @param lineFrom            lineFrom
     * @param lineTo              lineTo
     * @param animationObjectList animationObjectList
     */
    public AnimationGroup(float lineFrom, float lineTo,
                          List<AnimationObject> animationObjectList) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.animationObjectList = animationObjectList;
    }

    /**
     * @param lineFrom            lineFrom
     * @param lineTo              lineTo
     * @param trimStart           trimStart
     * @param trimEnd             trimEnd
     * @param animationObjectList animationObjectList
     */
    public AnimationGroup(float lineFrom, float lineTo, float trimStart, float trimEnd,
                          List<AnimationObject> animationObjectList) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.animationObjectList = animationObjectList;
    }

    public AnimationGroup(final Parcel in) {
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        // Rebuilds the list written by writeTypedList, creating each frame through
        // AnimationObject.CREATOR.
        animationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        audioMute = in.readByte() == 1;
    }

    /**
     * Returns a group with the same times and mute flag as this one.
     */
    public AnimationGroup copy() {
        // The copy gets its own ArrayList, but the AnimationObject elements in it are the same
        // instances as here; a null or empty source list gives the copy an empty, non-null list.
        ArrayList<AnimationObject> animationObject = new ArrayList<>();
        if (isValid()) {
            animationObject.addAll(animationObjectList);
        }
        AnimationGroup animationGroup = new AnimationGroup(getLineFrom(), getLineTo(),
                getTrimStart(), getTrimEnd(), animationObject);
        animationGroup.setAudioMute(audioMute);
        return animationGroup;
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }

    public float getLineDuration() {
        float duration = lineTo - lineFrom;
        // new BigDecimal(float) keeps the exact binary value, and rounding half-up to three
        // decimals removes float noise: lineFrom 1.2 and lineTo 3.5 give about 2.2999999, which is
        // returned as 2.3.
        return new BigDecimal(duration).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    /**
     * True only when the frame list exists and holds at least one AnimationObject.
     */
    public boolean isValid() {
        if (animationObjectList != null && animationObjectList.size() > 0) {
            return true;
        }
        return false;
    }

    public void setAudioMute(final boolean audioMute) {
        this.audioMute = audioMute;
    }

    @Override
    public String toString() {
        return "AnimationGroup{" +
                "lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", mAudioMute=" + audioMute +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeTypedList(animationObjectList);
        dest.writeInt(audioMute ? 1 : 0);
    }
}
