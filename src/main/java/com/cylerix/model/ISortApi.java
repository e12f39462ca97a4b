/*
 * Carries one store or panel category between screens as a Parcelable. Its nine private fields are
 * written and read back in one fixed order. The public isCheck, operType and operPosition fields
 * are not part of the parcel form, so after a round trip they come back at their defaults (false,
 * 0, 0). Pay status is kept as the raw int, with no check on its value.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category (tab) of the material stores and panels: id, name, type, icon or cover, pay
 * status (2 VIP, 1 paid, else free), whether the user added it and when.
 */
public class ISortApi implements Parcelable {
    private String id;
    private String name;
    private String type;
    private String icon;
    private String cover;
    private int iconRes;
    private int payStatus;
    private boolean added;
    private long addTime;
    /**
     * State for one list's display only; not parceled.
     */
    public boolean isCheck;
    public int operType;
    public int operPosition;

    public ISortApi() {
    }

    public ISortApi(String id, String name, int payStatus) {
        this.id = id;
        this.name = name;
        this.payStatus = payStatus;
    }

    /**
     * Type, iconRes, added and addTime stay at their defaults (null, 0, false, 0) until set
     * through their setters.
     */
    public ISortApi(String id, String name, String icon, String cover, int payStatus) {
        this(id, name, payStatus);
        this.icon = icon;
        this.cover = cover;
    }

    /**
     * Must read in the same order writeToParcel writes: five strings, two ints, a byte, then a
     * long.
     */
    protected ISortApi(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        icon = in.readString();
        cover = in.readString();
        iconRes = in.readInt();
        payStatus = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeByte below.
        added = in.readByte() != 0;
        addTime = in.readLong();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public String getCover() {
        return cover;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Returns the same value as isAdded.
     */
    public boolean getAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(icon);
        dest.writeString(cover);
        dest.writeInt(iconRes);
        dest.writeInt(payStatus);
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeLong(addTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            return new ISortApi[size];
        }
    };
}
