/*
 * Holds an effect's tag data as mutable fields and carries them through a Parcel, which clone also
 * uses to copy it. The public constructor sets six fields; sortId, url, level, addTime and
 * effectTransfer stay null, 0 or false until their setters run. writeToParcel and the Parcel
 * constructor list all eleven fields in one order, so both must change together.
 */
package com.cylerix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag on a special effect of the timeline: its file, name, kind, id, icon, sort and
 * download url, its layer level, when it was added, whether it is paid and whether it still
 * has to be downloaded after a draft transfer.
 */
public class EffectsTag implements Parcelable {
    private String localPath;
    private String name;
    private String effectType;
    private int nId;
    private String icon;
    private boolean needPay;
    private String sortId;
    private String url;
    private int level;
    private long addTime;
    private boolean effectTransfer;

    public EffectsTag(String localPath, String name, String effectType, int nId, String icon, boolean needPay) {
        this.localPath = localPath;
        this.name = name;
        this.effectType = effectType;
        this.nId = nId;
        this.icon = icon;
        this.needPay = needPay;
    }

    /**
     * Reads in write order: three strings, the int id, the icon, the paid byte, two strings,
     * level, the long addTime and the transfer byte. addTime must stay a long on both sides, or
     * every later value shifts.
     */
    protected EffectsTag(Parcel in) {
        localPath = in.readString();
        name = in.readString();
        effectType = in.readString();
        nId = in.readInt();
        icon = in.readString();
        needPay = in.readByte() != 0;
        sortId = in.readString();
        url = in.readString();
        level = in.readInt();
        addTime = in.readLong();
        effectTransfer = in.readByte() != 0;
    }

    /** A copy through this class's own parcel form. */
    public EffectsTag clone() {
        // Writes this tag into a pooled Parcel and reads it back, giving a second object whose
        // later setter calls leave this one unchanged.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position after the last field.
        parcel.setDataPosition(0);
        EffectsTag copy = new EffectsTag(parcel);
        // Recycled only after the constructor has read everything it needs.
        parcel.recycle();
        return copy;
    }

    /**
     * The flags argument is not used; the layout is the same for every caller.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(name);
        dest.writeString(effectType);
        dest.writeInt(nId);
        dest.writeString(icon);
        dest.writeByte((byte) (needPay ? 1 : 0));
        dest.writeString(sortId);
        dest.writeString(url);
        dest.writeInt(level);
        dest.writeLong(addTime);
        dest.writeByte((byte) (effectTransfer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectsTag> CREATOR = new Creator<EffectsTag>() {
        @Override
        public EffectsTag createFromParcel(Parcel in) {
            return new EffectsTag(in);
        }

        @Override
        public EffectsTag[] newArray(int size) {
            return new EffectsTag[size];
        }
    };

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public String getEffectType() {
        return effectType;
    }

    public int getNId() {
        return nId;
    }

    /**
     * Sets the same id that getNId returns.
     */
    public void setId(int id) {
        nId = id;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public String getIcon() {
        return icon;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public boolean isEffectTransfer() {
        return effectTransfer;
    }

    public void setEffectTransfer(boolean effectTransfer) {
        this.effectTransfer = effectTransfer;
    }
}
