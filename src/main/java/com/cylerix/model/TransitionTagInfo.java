/*
 * Holds a tag's data id, path, sort id, url and two flags, and carries them across Android Parcels
 * in a versioned layout. writeToParcel emits a marker string and version 4 ahead of the fields.
 * The Parcel constructor checks the marker and version to decide which optional fields to read
 * before the shared tail. Write order and read order must stay in step.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransitionTagInfo implements Parcelable {
    /**
     * Written first so the reader can recognise this layout; changing it makes parcels written
     * before the change read back with default fields.
     */
    private static final String VER_TAG = "200812TransitionTag";
    /**
     * Readers compare the version with >= thresholds, so a new field needs a new branch in the
     * Parcel constructor.
     */
    private static final int VER = 4;
    private int mDataId;
    private String mPath;
    private String mSortId;
    private String mUrl;
    private boolean isNeedPay;
    private boolean isTransfer;

    public TransitionTagInfo() {

    }

    public int getDataId() {
        return mDataId;
    }

    public String getPath() {
        return mPath;
    }

    public String getSortId() {
        return mSortId;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isNeedPay() {
        return isNeedPay;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public void setNeedPay(boolean needPay) {
        isNeedPay = needPay;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setSortId(String sortId) {
        mSortId = sortId;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Copies every field into the com.cylerix model type.
     */
    public com.cylerix.model.TransitionTagInfo toNew() {
        // This is a new instance of this same class; the strings are shared by reference, which is
        // harmless because String is immutable.
        com.cylerix.model.TransitionTagInfo transitionTagInfo = new com.cylerix.model.TransitionTagInfo();
        transitionTagInfo.setDataId(getDataId());
        transitionTagInfo.setNeedPay(isNeedPay);
        transitionTagInfo.setPath(getPath());
        transitionTagInfo.setUrl(getUrl());
        transitionTagInfo.setSortId(getSortId());
        transitionTagInfo.setTransfer(isTransfer());
        return transitionTagInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // Booleans are written as one byte, 1 for true; the reader treats any other byte as false.
        dest.writeByte((byte) (isTransfer ? 1 : 0));
        dest.writeString(mUrl);
        dest.writeByte((byte) (isNeedPay ? 1 : 0));
        dest.writeString(mPath);

        // Path, sort id and data id form the tail that every version reads, so they must stay last
        // and in this order.
        dest.writeString(mSortId);
        dest.writeInt(mDataId);
    }

    public static final Parcelable.Creator<TransitionTagInfo> CREATOR = new Parcelable.Creator<TransitionTagInfo>() {
        @Override
        public TransitionTagInfo createFromParcel(Parcel source) {
            return new TransitionTagInfo(source);
        }

        @Override
        public TransitionTagInfo[] newArray(int size) {
            return new TransitionTagInfo[size];
        }
    };

    public TransitionTagInfo(Parcel in) {
        // When the marker is missing, the saved position lets the reader rewind the parcel, and
        // the object keeps 0, null and false.
        int currentDataPosition = in.dataPosition();
        String tag = in.readString();
        if (!VER_TAG.equals(tag)) {
            in.setDataPosition(currentDataPosition);
            return;
        }

        int version = in.readInt();
        // Version 4 added isTransfer, version 3 mUrl and version 2 isNeedPay; older data goes
        // straight to mPath.
        if (version >= 4) {
            // For example, a version 3 parcel skips this byte and reads mUrl and then isNeedPay,
            // so isTransfer stays false.
            isTransfer = in.readByte() == 1;
        }
        if (version >= 3) {
            // ver 3
            mUrl = in.readString();
        }
        if (version >= 2) {
            // ver 2
            isNeedPay = in.readByte() == 1;
        }
        mPath = in.readString();
        mSortId = in.readString();
        mDataId = in.readInt();
    }

}
