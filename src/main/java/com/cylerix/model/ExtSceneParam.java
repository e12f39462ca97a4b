/*
 * Carries one BatchItem through an Android Parcel and through clone(). Writing emits a version tag
 * string, a version int, then the item. Reading accepts either that layout or one that starts
 * directly with the item: it peeks at the first string and rewinds when that string is not the
 * tag.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.edit.batch.mode.BatchItem;

public class ExtSceneParam implements Parcelable {

    private static final int ver = 2;
    private static final String TAG = "ExtSceneParam";
    private static final String VER_TAG = "20201110ExtSceneParam";
    private BatchItem batchItem;

    public ExtSceneParam() {
    }

    public BatchItem getBatchItem() {
        return batchItem;
    }

    public void setBatchItem(BatchItem batchItem) {
        this.batchItem = batchItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeParcelable(batchItem, flags);
    }

    public ExtSceneParam(Parcel in) {
        // The start position is saved so that a parcel without the tag can be rewound and read as
        // if the tag step never happened.
        int dataPosition = in.dataPosition();
        String verTag = in.readString();
        if (VER_TAG.equals(verTag)) {
            int ver = in.readInt();
        } else {
            in.setDataPosition(dataPosition);
        }
        batchItem = in.readParcelable(BatchItem.class.getClassLoader());
    }

    public static final Creator<ExtSceneParam> CREATOR = new Creator<ExtSceneParam>() {
        @Override
        public ExtSceneParam createFromParcel(Parcel in) {
            // Any exception while reading is printed, and the creator returns null instead of
            // passing the exception to the caller.
            try {
                return new ExtSceneParam(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ExtSceneParam[] newArray(int size) {
            return new ExtSceneParam[size];
        }
    };

    @Override
    public String toString() {
        return "ExtSceneParam{" +
                '}';
    }

    @Override
    public ExtSceneParam clone() {
        ExtSceneParam extSceneParam = new ExtSceneParam();
        // A null item stays null in the copy; otherwise the copy holds whatever batchItem.copy()
        // returns.
        if (batchItem != null) {
            extSceneParam.setBatchItem(batchItem.copy());
        }
        return extSceneParam;
    }
}
