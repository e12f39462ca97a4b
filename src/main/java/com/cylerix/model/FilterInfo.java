/*
 * Describes one filter or adjustment placed on a timeline. It holds either a FilterObject lookup
 * with its index, id string, caption and paid flag, or an AdjustObject, plus a start and end time.
 * setLineTime and offset keep mStartTime and mEndTime in step with the timeline range of whichever
 * of the two objects is present. The Parcelable code writes a version tag and version, then every
 * field in a fixed order that the Parcel constructor reads back in the same order. clone()
 * rebuilds a new instance through the first constructor.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.models.shader.AdjustObject;
import com.cylerix.core.models.shader.FilterObject;
import com.cylerix.utils.IMediaParamImp;

import app.media.EditorUtils;

public class FilterInfo implements Parcelable {

    private String mName;
    private boolean isNeedPay;//是否收费过滤器
    private int mode;
    private FilterObject filterObject;
    private int mLookupIndex = -1;
    private String mLookupID;
    private int mLevel = 0;
    private int mId;
    private AdjustObject adjustObject;
    private int mStartTime = 0;
    private int mEndTime = 0;

    /**
     * The id comes from EditorUtils.millisSuffix(). When a lookup is given, the start and end come
     * from its getStart() and getEnd() through EditorUtils.secondsToMillis; with a null lookup
     * both stay 0. Unlike setLineTime, this constructor does not push a range into the lookup.
     */
    public FilterInfo(FilterObject lookup, int index, String name, String caption, boolean isNeedPay) {
        mId = EditorUtils.millisSuffix();
        filterObject = lookup;
        mLookupIndex = index;
        mLookupID = name;
        this.isNeedPay = isNeedPay;
        mName = caption;
        if (filterObject != null) {
            mStartTime = EditorUtils.secondsToMillis(filterObject.getStart());
            mEndTime = EditorUtils.secondsToMillis(filterObject.getEnd());
        }
    }

    /**
     * The given times are stored and also written into the adjust object's timeline range, so the
     * two agree from the start.
     */
    public FilterInfo(AdjustObject adjustObject, int startTime, int endTime) {
        mId = EditorUtils.millisSuffix();
        this.adjustObject = adjustObject;
        mStartTime = startTime;
        mEndTime = endTime;
        if (adjustObject != null) {
            adjustObject.setTimelineRange(startTime, endTime);
        }
    }

    public AdjustObject getAdjustObject() {
        return adjustObject;
    }

    public void setAdjustObject(AdjustObject adjustObject) {
        this.adjustObject = adjustObject;
    }

    public void setLookupConfig(FilterObject lookup) {
        filterObject = lookup;
    }

    public int getLookupIndex() {
        return mLookupIndex;
    }

    public void setLookupIndex(int lookupIndex) {
        this.mLookupIndex = lookupIndex;
    }

    public void setLookupID(String lookupID) {
        mLookupID = lookupID;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getLookupID() {
        return mLookupID;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * Sets the stored times and copies the same range into each non-null adjust or filter object,
     * keeping all three in agreement.
     */
    public void setLineTime(int start, int end) {
        mStartTime = start;
        mEndTime = end;
        if (adjustObject != null) {
            adjustObject.setTimelineRange(start, end);
        }
        if (filterObject != null) {
            filterObject.setTimelineRange(start, end);
        }
    }

    /**
     * Shifts both ends by the same amount with no clamping, then pushes the new range to both
     * objects. For example, start 1000, end 3000 and offset -1500 give -500 and 1500.
     */
    public void offset(int offset) {
        mStartTime += offset;
        mEndTime += offset;
        if (adjustObject != null) {
            adjustObject.setTimelineRange(mStartTime, mEndTime);
        }
        if (filterObject != null) {
            filterObject.setTimelineRange(mStartTime, mEndTime);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isNeedPay() {
        return isNeedPay;
    }

    public void setNeedPay(boolean needPay) {
        isNeedPay = needPay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeByte((byte) (isNeedPay ? 1 : 0));
        dest.writeInt(this.mode);
        dest.writeParcelable(this.filterObject, flags);
        dest.writeInt(this.mLookupIndex);
        dest.writeString(this.mLookupID);
        dest.writeInt(this.mLevel);
        dest.writeInt(this.mId);
        dest.writeParcelable(this.adjustObject, flags);
        dest.writeInt(this.mStartTime);
        dest.writeInt(this.mEndTime);
        dest.writeString(this.mName);
    }

    private static final String VER_TAG = "20201110FilterInfo";
    private static final int ver = 0;

    @Override
    public FilterInfo clone() {
        FilterInfo filterInfo;
        if (filterObject != null) {

            filterInfo = new FilterInfo(filterObject.copy(), mLookupIndex, mLookupID, mName, isNeedPay);
        } else {
            filterInfo = new FilterInfo(null, mLookupIndex, mLookupID, mName, isNeedPay);
        }
        filterInfo.setAdjustObject(adjustObject != null ? adjustObject.clone() : null);
        filterInfo.setLineTime(mStartTime, mEndTime);
        return filterInfo;
    }

    public FilterInfo(Parcel in) {
        // The start is remembered so that data without the leading tag can be rewound and read
        // from the first field. The version number is read past but does not change what follows.
        // Fields must be read in exactly the order writeToParcel writes them.
        int dataPosition = in.dataPosition();
        String verTag = in.readString();
        if (VER_TAG.equals(verTag)) {
            int ver = in.readInt();
        } else {
            in.setDataPosition(dataPosition);
        }
        this.isNeedPay = in.readByte() == 1;
        this.mode = in.readInt();
        this.filterObject = in.readParcelable(FilterObject.class.getClassLoader());
        this.mLookupIndex = in.readInt();
        this.mLookupID = in.readString();
        this.mLevel = in.readInt();
        this.mId = in.readInt();
        this.adjustObject = in.readParcelable(IMediaParamImp.class.getClassLoader());
        this.mStartTime = in.readInt();
        this.mEndTime = in.readInt();
        this.mName = in.readString();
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
