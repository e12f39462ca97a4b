/*
 * Describes a transition between clips: a type, an optional gray alpha path, a filter id, a
 * duration defaulting to 1, a title, a user tag, an error flag and a free parameter map. The
 * public constructors take a type, a type plus path, or a filter id, and the filter-id constructor
 * also fixes the type to TRANSITION_CUSTOM_FILTER_ID. Writing to a Parcel emits a version marker,
 * the filter id and the tag ahead of the older fields of title, type, path and duration. Reading
 * rewinds when the marker is missing and starts at the title.
 */
package com.alvaza.models;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 转场效果项，用于设置视频间的转场
 *
 */
@Keep
public class Transition implements Parcelable {

    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(final Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(final int size) {
            return new Transition[size];
        }
    };
    public static final int Unknown = -1;
    private static final String VER_TAG = "190220Transition";
    private static final int VER = 1;
    private TransitionType mType;
    //渐变图名字
    private String mTitle, mGrayAlphaPath;
    private float mDuration = 1f;
    /**
     * -1 until a filter is set; only the filter-id constructor and setFilterId change it.
     */
    private int nFilterId = -1;
    private boolean mIsError = false;

    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;
    private Object mTag;
    /**
     * The put overloads store values boxed, and a later put with the same key replaces the earlier
     * value.
     */
    private HashMap<String, Object> param = new HashMap<>();

    /**
     * Copies type, title, gray alpha path, filter id, duration and tag; the tag object itself is
     * shared, not cloned.
     */
    public Transition copy() {
        Transition copy = new Transition(mType);
        copy.setTitle(mTitle);
        copy.setGrayAlphaPath(mGrayAlphaPath);
        copy.setFilterId(nFilterId);
        copy.setDuration(mDuration);
        copy.setTag(mTag);
        copy.setType(mType);
        return copy;
    }

    /**
     * 构造转场效果项
     *
     * @param type 效果类型,请见说明
     */
    public Transition(final TransitionType type) {
        this.mType = type;
    }

    /**
     * 构造自定义转场效果项
     *
     * @param type          效果类型,请见说明
     * @param grayAlphaPath 效果与动画图的Alpha图
     * @see TransitionType
     */
    public Transition(TransitionType type, String grayAlphaPath) {
        this.mType = type;
        this.mGrayAlphaPath = grayAlphaPath;
    }

    /**
     * 构造滤镜转场效果项
     *
     * @param mFilterId 滤镜ID
     * @see TransitionType#TRANSITION_CUSTOM_FILTER_ID
     */
    public Transition(int mFilterId) {
        this.nFilterId = mFilterId;
        this.mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
    }

    private Transition() {
    }

    public Transition(final Parcel in) {
        int mark = in.dataPosition();
        // Without the marker this is the older layout that begins with the title, and the position
        // is rewound because readString already consumed bytes.
        if (VER_TAG.equals(in.readString())) {
            //新版本扩展,修改时请注意版本号
            in.readInt();
            nFilterId = in.readInt();
            int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                // As in Scene, any kind code other than TAG_PARCEL or TAG_SERIALIZABLE yields a
                // null tag.
                mTag = null;
            }
        } else {
            in.setDataPosition(mark);
        }

        mTitle = in.readString();
        int typeOrdinal = in.readInt();
        // -1 stands for a null type; other values index TransitionType by ordinal, so reordering
        // that enum changes what stored parcels mean.
        mType = typeOrdinal == -1 ? null : TransitionType.values()[typeOrdinal];
        mGrayAlphaPath = in.readString();
        this.mDuration = in.readFloat();

    }

    public HashMap<String, Object> getParameter() {
        // Returns the live map, so changes through it affect this transition.
        return param;
    }

    public void remove(String key) {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key)) {
            this.param.remove(key);
        }
    }

    /**
     * Returns this so puts can be chained, as in put(a, 1).put(b, 0.5f).
     */
    public Transition put(String key, int value) {
        this.param.put(key, value);
        return this;
    }

    public Transition put(String key, float value) {
        this.param.put(key, value);
        return this;
    }

    public Transition put(String key, Point value) {
        this.param.put(key, value);
        return this;
    }

    public Transition put(String key, PointF value) {
        this.param.put(key, value);
        return this;
    }

    public Transition put(String key, RectF value) {
        this.param.put(key, value);
        return this;
    }

    public Transition put(String key, Rect value) {
        this.param.put(key, value);
        return this;
    }

    /**
     * 渐变图
     *
     * @param GrayAlphaPath 渐变图
     */
    public Transition setGrayAlphaPath(String GrayAlphaPath) {
        this.mGrayAlphaPath = GrayAlphaPath;
        return this;
    }

    public String getGrayAlphaPath() {
        return mGrayAlphaPath;
    }

    /**
     * @see #getType ()
     */
    public Transition setType(TransitionType type) {
        this.mType = type;
        return this;
    }

    /**
     * @see #setTitle(String)
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }

    /**
     * @see #setTag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 设置用户信息，参考{@link Scene#setTag}
     *
     * @param tag user data or object
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public void setFilterId(final int mFilterId) {
        this.nFilterId = mFilterId;
    }

    /**
     * @return the filterId
     */
    public int getFilterId() {
        return nFilterId;
    }


    /**
     * This transition type.
     */
    public TransitionType getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isIsError() {
        return mIsError;
    }

    public void setIsError(final boolean isError) {
        this.mIsError = isError;
    }

    @Override
    public String toString() {
        return "Transition{" +
                "mTitle='" + mTitle + '\'' +
                ", mType=" + mType +
                ", mGrayAlphaPath='" + mGrayAlphaPath + '\'' +
                ", mDuration=" + mDuration +
                ", nFilterId=" + nFilterId +
                ", mTag=" + mTag +
                ", param=" + param +
                '}';
    }

    /**
     * 转场时长，默认取值为：1。
     *
     * @param mDuration
     */
    public Transition setDuration(final float mDuration) {
        this.mDuration = mDuration;
        return this;
    }

    /**
     * @return the mDuration
     */
    public float getDuration() {
        return mDuration;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must mirror the Parcel constructor: marker, version, filter id, tag kind and
        // tag, title, type ordinal, path, duration.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        //新版本扩展,修改时请注意版本号

        dest.writeInt(nFilterId);

        // Parcelable is tested before Serializable; a null tag or any other type writes only the
        // TAG_OTHER code.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);

        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }

        dest.writeString(mTitle);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeString(mGrayAlphaPath);
        dest.writeFloat(mDuration);

    }
}
