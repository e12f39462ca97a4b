/*
 * Holds one doodle option: an id, an optional name and cover, a drawable resource id, type and
 * subtype codes and a selection color. Instances are built through the constructors and copied
 * with clone. They also travel between components as a Parcelable: CREATOR rebuilds each one
 * through the Parcel constructor.
 */
package com.cylerix.function.doodle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DoodleInfo implements Parcelable {
    private int id;
    private String cover;
    private String name;
    private int mDrawbleId = 0;
    private int type;
    private int subType;
    private int selectColor;

    public DoodleInfo(int id, int drawbleId, int type, int subType, int color) {
        this.id = id;
        this.mDrawbleId = drawbleId;
        this.type = type;
        this.subType = subType;
        this.selectColor = color;
    }

    public String getCover() {
        return cover;
    }

    public int getDrawbleId() {
        return mDrawbleId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Copies only id and name from the given info; every other field keeps its current value. A
     * null argument throws NullPointerException.
     */
    public void setCurveInfo(DoodleInfo curveInfo) {
        this.id = curveInfo.id;
        this.name = curveInfo.name;
    }

    public void setDrawbleId(int drawbleId) {
        this.mDrawbleId = drawbleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Creator<DoodleInfo> CREATOR = new Creator<DoodleInfo>() {
        @Override
        public DoodleInfo createFromParcel(Parcel in) {
            return new DoodleInfo(in);
        }

        @Override
        public DoodleInfo[] newArray(int size) {
            return new DoodleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name, cover and drawable id are written, in this order; the Parcel constructor
        // must read them in the same order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(mDrawbleId);
    }

    @Override
    public DoodleInfo clone() {
        // Builds a new object from every field, so changes to the copy leave this one untouched.
        // The two strings are shared, which cannot cause trouble because Java strings are
        // immutable.
        return new DoodleInfo(id, cover, name, mDrawbleId, type, subType, selectColor);
    }

    public DoodleInfo(int id, String cover, String name, int mDrawbleId, int type, int subType, int selectColor) {
        this.id = id;
        this.cover = cover;
        this.name = name;
        this.mDrawbleId = mDrawbleId;
        this.type = type;
        this.subType = subType;
        this.selectColor = selectColor;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; type, subType and selectColor are not in
     * the parcel and stay zero.
     */
    public DoodleInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        mDrawbleId = in.readInt();
    }

}
