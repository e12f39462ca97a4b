/*
 * Holds one timeline effect, which can be an effect type, a filter id or a filter config, together
 * with its time range, apply range, free-form data, a tag and a picture-in-picture media object.
 * getFilterId and getKey look at the filter config first and fall back to the plain id only when
 * no config is set. writeToParcel writes a marker string and a layout version before the fields.
 * The Parcel constructor reads the fields that version allows, or rewinds and reads only the type
 * and times when the marker is absent. toNew turns only effects tagged with EffectsTag into a core
 * shader EffectObject.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.cylerix.model.EffectsTag;
import com.alvaza.annotation.EffectApplyRange;

import java.io.Serializable;

/**
 * 特效调节
 */
@Keep
public class EffectInfo implements Parcelable {
    /**
     * 未知值
     */
    public static final int Unknown = -1;
    /**
     * Mode markers written just before the tag so the reader knows how to decode mTag; TAG_OTHER
     * means no tag payload follows, and the tag reads back as null.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;
    /**
     * 序列化版本标记
     */
    private static final String VER_TAG = "181229EffectInfo";
    /**
     * Layout version written by writeToParcel; the Parcel constructor reads version-4 fields only
     * when the stored version allows them.
     */
    private static final int ver = 4;
    private EffectType mEffectType = EffectType.NONE;
    private float mStartTime;
    private float mEndTime;
    /**
     * The tag is parcelled when it is Parcelable or Serializable and is what toNew converts;
     * mObject (setData) is never written to a parcel.
     */
    private Object mTag;
    private Object mObject;

    /**
     * Unknown (-1) means no filter id; isValid and getKey test for exactly this value.
     */
    private int mFilterId = Unknown;
    @EffectApplyRange
    private int nApplyRange = 1;
    /**
     * When set, this config's id and hash take precedence over mFilterId.
     */
    private VisualFilterConfig mFilterConfig;
    private MediaObject mPIPMediaobject;

    public EffectInfo(EffectType effectType) {
        mEffectType = effectType;
    }

    /**
     * @param filterId 滤镜Id
     */
    public EffectInfo(int filterId) {
        setFilterId(filterId);
    }

    public EffectInfo(VisualFilterConfig filterConfig) {
        setFilterConfig(filterConfig);
    }

    public EffectInfo() {

    }

    /**
     * 这里只会复制基本属性
     * <p>混合合成不会复制{@link #mPIPMediaobject}</p>
     */
    public EffectInfo copy() {
        // The filter config is deep-copied through its own copy(), while data and tag are the same
        // object references. Because getFilterId prefers the config, a config with id 7 and
        // mFilterId -1 gives the copy mFilterId 7.
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.nApplyRange = nApplyRange;
        if (getFilterConfig() != null) {
            effectInfo.mFilterConfig = getFilterConfig().copy();
        }
        effectInfo.setFilterId(getFilterId());
        effectInfo.setTimelineRange(getStartTime(),getEndTime());
        effectInfo.setEffectType(getEffectType());
        effectInfo.setData(getData());
        effectInfo.setTag(getTag());
        return effectInfo;
    }

    /**
     * 应用范围
     *
     * @return
     */
    @EffectApplyRange
    public int getApplyRange() {
        return nApplyRange;
    }

    public Object getData() {
        return mObject;
    }

    /**
     * 获取特效类型
     *
     * @return
     */
    public EffectType getEffectType() {
        return mEffectType;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    /**
     * 获取滤镜Id
     *
     * @return
     */
    public int getFilterId() {
        // The config id wins over mFilterId whenever a config is present.
        if (mFilterConfig != null)
            return mFilterConfig.getId();
        return mFilterId;
    }

    /**
     * @hide
     */
    public int getKey() {
        // Key order: config hash, then filter id, then effect type ordinal. For example, no
        // config, id -1 and a type with ordinal 3 gives 3.
        if (getFilterConfig() != null)
            return getFilterConfig().hashCode();
        int id = getFilterId();
        if (id == Unknown)
            return getEffectType().ordinal();
        else {
            return id;
        }
    }

    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public Object getTag() {
        return mTag;
    }

    public boolean isValid() {

        // False only when all three are unset: no effect type, no config id above 0, and mFilterId
        // equal to Unknown. An id of 0 still counts as valid.
        if (mEffectType == null || mEffectType == EffectType.NONE) {
            if (mFilterConfig == null || mFilterConfig.getId() <= 0)
                if (mFilterId == Unknown)
                    return false;
        }
        return true;
    }

    /**
     * Shifts both ends by the same amount, so the duration is kept; a negative value moves the
     * effect earlier.
     */
    public void offset(float startTime) {
        mStartTime += startTime;
        mEndTime += startTime;
    }

    /**
     * 设置effect应用范围
     *
     * @param applyRange
     */
    public void setApplyRange(@EffectApplyRange int applyRange) {
        nApplyRange = applyRange;
    }

    /**
     * 设置扩展数据
     */
    public void setData(Object object) {
        mObject = object;
    }

    public void setEffectType(EffectType effectType) {
        mEffectType = effectType;
    }

    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }

    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        mFilterConfig = filterConfig;
        return this;
    }

    public void setPIPMediaobject(MediaObject object) {
        mPIPMediaobject = object;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * 设置时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @deprecated use {@link #setTimelineRange(float, float)}
     */
    @Deprecated
    public EffectInfo setTimeRange(float startTime, float endTime) {
        return setTimelineRange(startTime, endTime);
    }

    /**
     * 设置时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public EffectInfo setTimelineRange(float startTime, float endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        return this;
    }

    /**
     * @hide
     * 转换
     * */
    public com.cylerix.core.models.shader.EffectObject toNew() {
        // Start and end are scaled by 1000 and truncated to long, so 1.2345 becomes 1234. Filter,
        // type and apply range are not carried over.
        if (getTag() == null) {
            return null;
        }
        if (getTag() instanceof EffectsTag) {
            com.cylerix.core.models.shader.EffectObject effectObject = new com.cylerix.core.models.shader.EffectObject("");
            effectObject.setRange((long) (getStartTime() * 1000), (long) (getEndTime() * 1000));
            effectObject.setData(getTag());
            return effectObject;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "mEffectType=" + mEffectType +
                ", nFilterId=" + mFilterId +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mTag=" + mTag +
                ", mObject=" + mObject +
                '}';
    }

    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    /**
     * Reads must mirror writeToParcel exactly: PIP object, apply range, filter config, filter id,
     * then the tag mode and tag, and last the type, start and end.
     */
    public EffectInfo(Parcel in) {
        int start = in.dataPosition();
        int ver = 0;
        String tag = in.readString();

        boolean mark = false;
        if (VER_TAG.equals(tag)) {
            mark = true;
            ver = in.readInt();

            // Fields an older version never wrote keep their defaults: apply range 1, null config
            // and null PIP object.
            if (ver >= 4) {
                setPIPMediaobject(in.readParcelable(MediaObject.class.getClassLoader()));
            }
            if (ver >= 3) {
                nApplyRange = in.readInt();
            }
            if (ver >= 2) {
                mFilterConfig = (VisualFilterConfig) in.readValue(VisualFilterConfig.class.getClassLoader());
            }
            mFilterId = in.readInt();
            int mode = in.readInt();
            if (mode == TAG_PARCEL)
                mTag = in.readParcelable(getClass().getClassLoader());
            else if (mode == TAG_SERIALIZABLE)
                mTag = in.readSerializable();
            else
                mTag = null;
        }
        // Without the marker, the position is rewound so the first int is read as the effect type
        // ordinal.
        if (!mark) {
            in.setDataPosition(start);
        }
        // The type is stored by ordinal, so reordering EffectType constants changes what stored
        // parcels decode to.
        mEffectType = EffectType.values()[in.readInt()];
        mStartTime = in.readFloat();
        mEndTime = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeParcelable(mPIPMediaobject, flags);
        dest.writeInt(nApplyRange);
        dest.writeValue(mFilterConfig);
        dest.writeInt(mFilterId);
        // Parcelable is checked first, so a tag that implements both interfaces is written as a
        // parcelable.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        // mEffectType must be non-null here, since ordinal() is called on it.
        dest.writeInt(mEffectType.ordinal());
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
    }
}
