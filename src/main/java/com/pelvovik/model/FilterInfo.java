/*
 * Describes one filter span on an editing timeline, with start and end times in milliseconds and a
 * paid flag. A span is either a lookup-based visual filter (VisualFilterConfig plus index, id and
 * name) or a set of colour adjustments held in an IMediaParamImp. Instances are created from a
 * config, from adjustment parameters, or from a Parcel. writeToParcel and the Parcel constructor
 * share a versioned layout that starts with a tag string. toNew converts to the com.cylerix
 * FilterInfo, choosing the lookup form when a config is present and the adjustment form otherwise,
 * and clone builds a fresh instance with a copied config and cloned parameters.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.shader.AdjustObject;
import com.cylerix.core.models.shader.FilterObject;
import com.cylerix.core.models.type.AdjustType;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;

import app.media.EditorUtils;

/**
 * 滤镜信息
 */
public class FilterInfo implements Parcelable {
    private static final String VER_TAG = "20201110FilterInfo";
    private static final int ver = 2;
    private VisualFilterConfig mLookupConfig;// 滤镜特效
    /**
     * -1 means no lookup index has been chosen.
     */
    private int mLookupIndex = -1;
    private String mLookupID;
    private boolean isNeedPay;//是否是收费滤镜
    private int mode = 0;// 模式
    /**
     * Timeline range in milliseconds; the config constructor derives both ends from the config's
     * start and end seconds.
     */
    private int mStartTime, mEndTime;//滤镜开始、结束时间
    private int mLevel = 0;
    private IMediaParamImp mMediaParamImp;

    private String mName;

    private int mId;// id

    /**
     * Each new instance gets its id from EditorUtils.millisSuffix; the time range is filled only
     * when a config is given, otherwise both ends stay 0.
     */
    public FilterInfo(VisualFilterConfig lookupConfig, int lookupIndex, String lookupID, String name, boolean needPay) {
        mId = EditorUtils.millisSuffix();
        mLookupConfig = lookupConfig;
        setLookupIndex(lookupIndex);
        setLookupID(lookupID);
        setNeedPay(needPay);
        mName = name;
        if (null != mLookupConfig) {
            mStartTime = EditorUtils.secondsToMillis(mLookupConfig.getStartTime());
            mEndTime = EditorUtils.secondsToMillis(mLookupConfig.getEndTime());
        }
    }

    /**
     * Returns a new empty list on each call, so callers can add to it without affecting this
     * object.
     */
    public ArrayList<EffectInfo> getEffectInfo() {
        return new ArrayList<>();
    }

    public ArrayList<VisualFilterConfig> getToning() {
        return null;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public int getId() {
        return mId;
    }

    public int getLevel() {
        return mLevel;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public String getLookupID() {
        return mLookupID;
    }

    public int getLookupIndex() {
        return mLookupIndex;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return mName;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public boolean isNeedPay() {
        return isNeedPay;
    }

    /**
     * 整体偏移
     *
     * @param offset
     */
    public void offset(int offset) {
        // Shifts both ends by the same amount, so the span length is kept; a negative offset moves
        // the span earlier, and nothing stops it going below zero.
        mStartTime += offset;
        mEndTime += offset;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setLineTime(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.mLookupConfig = lookupConfig;
    }

    public void setLookupID(String lookupID) {
        this.mLookupID = lookupID;
    }

    public void setLookupIndex(int lookupIndex) {
        this.mLookupIndex = lookupIndex;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mMediaParamImp = mediaParamImp;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNeedPay(boolean isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    public com.cylerix.model.FilterInfo toNew() {
        // When a lookup config is present, the adjustment parameters are not used; when neither a
        // config nor parameters are set, the method returns null.
        AdjustObject adjustObject;
        if (mLookupConfig != null) {
            // The new filter object is built from the config's filter file path; id, range, level
            // and mode are then copied over.
            FilterObject filterObject = new FilterObject(mLookupConfig.getFilterFilePath());
            com.cylerix.model.FilterInfo filterInfo = new com.cylerix.model.FilterInfo(filterObject, getLookupIndex(), getLookupID(), getName(), isNeedPay);
            filterInfo.setId(getId());
            filterInfo.setLineTime(getStartTime(), getEndTime());
            filterInfo.setLevel(mLevel);
            filterInfo.setMode(getMode());
            return filterInfo;
        } else if (mMediaParamImp != null) {
            adjustObject = new AdjustObject();
            adjustObject.setTimelineRange(getStartTime(), getEndTime());
            // Equals offset + 0.5, e.g. offset 0 gives 0.5 and offset 0.5 gives 1.0.
            adjustObject.setNormalizedValue(AdjustType.BRIGHTNESS, (mMediaParamImp.getOffset() * 2f + 1f) / 2.0f);
            // Contrast and saturation are halved, so a stored 1.0 becomes 0.5 and 2.0 becomes 1.0;
            // sharpen, temperature and vignette pass through unchanged.
            adjustObject.setNormalizedValue(AdjustType.CONTRAST, mMediaParamImp.getPath() / 2.0f);
            adjustObject.setNormalizedValue(AdjustType.SATURATION, mMediaParamImp.getSaturation() / 2.0f);
            adjustObject.setNormalizedValue(AdjustType.SHARPEN, mMediaParamImp.getSharpen());
            adjustObject.setNormalizedValue(AdjustType.TEMPERATURE, mMediaParamImp.getTemperature());
            adjustObject.setNormalizedValue(AdjustType.VIGNETTE, mMediaParamImp.getVignette());
            // The int from isEnabled picks the active adjustment: 0 brightness, 1 contrast, 2
            // saturation, 3 sharpen, 4 temperature, 5 vignette; any other value falls back to
            // brightness.
            if (mMediaParamImp.isEnabled() == 0) {
                adjustObject.setType(AdjustType.BRIGHTNESS);
            } else if (mMediaParamImp.isEnabled() == 1) {
                adjustObject.setType(AdjustType.CONTRAST);
            } else if (mMediaParamImp.isEnabled() == 2) {
                adjustObject.setType(AdjustType.SATURATION);
            } else if (mMediaParamImp.isEnabled() == 3) {
                adjustObject.setType(AdjustType.SHARPEN);
            } else if (mMediaParamImp.isEnabled() == 4) {
                adjustObject.setType(AdjustType.TEMPERATURE);
            } else if (mMediaParamImp.isEnabled() == 5) {
                adjustObject.setType(AdjustType.VIGNETTE);
            } else {
                adjustObject.setType(AdjustType.BRIGHTNESS);
            }
            return new com.cylerix.model.FilterInfo(adjustObject, getStartTime(), getEndTime());
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor: tag, version, the version-2 paid byte, the
        // version-1 mode, then the fields every layout has.
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        // The boolean goes out as a byte, 1 for true; the reader accepts only 1 as true.
        dest.writeByte((byte) (isNeedPay ? 1 : 0));
        dest.writeInt(mode);
        dest.writeParcelable(mLookupConfig, flags);
        dest.writeInt(mLookupIndex);
        dest.writeString(mLookupID);
        dest.writeInt(mLevel);
        dest.writeInt(mId);
        dest.writeParcelable(mMediaParamImp, flags);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeString(mName);
    }

    @Override
    public FilterInfo clone() {
        FilterInfo newItem;
        // The config is copied so the clone can be edited on its own, and the parameters are
        // cloned and the range copied; the constructor gives the clone a new id.
        if (mLookupConfig != null) {
            newItem = new FilterInfo(mLookupConfig.copy(), mLookupIndex, mLookupID, mName, isNeedPay);
        } else {
            newItem = new FilterInfo(mLookupConfig, mLookupIndex, mLookupID, mName, isNeedPay);
        }
        newItem.setMediaParamImp(mMediaParamImp != null ? mMediaParamImp.clone() : null);
        newItem.setLineTime(mStartTime, mEndTime);
        return newItem;
    }

    /**
     * Adjustment form: there is no lookup config, so toNew takes its second branch; the id again
     * comes from EditorUtils.millisSuffix.
     */
    public FilterInfo(IMediaParamImp mediaParamImp, int startTime, int endTime) {
        mId = EditorUtils.millisSuffix();
        mMediaParamImp = mediaParamImp;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public FilterInfo(Parcel in) {
        // Saved so the reader can rewind when the first value is not the tag, for parcels written
        // without a header.
        int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Example: a version-1 parcel holds tag, 1, mode, so isNeedPay stays false and mode is
            // read.
            if (ver >= 2) {
                isNeedPay = in.readByte() == 1;
            }
            if (ver >= 1) {
                mode = in.readInt();
            }
        } else {
            in.setDataPosition(pos);
        }
        // These fields follow in every layout and are read whether or not the header matched.
        mLookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        mLookupIndex = in.readInt();
        mLookupID = in.readString();
        mLevel = in.readInt();
        mId = in.readInt();
        mMediaParamImp = in.readParcelable(com.cylerix.utils.IMediaParamImp.class.getClassLoader());
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mName = in.readString();
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
}
