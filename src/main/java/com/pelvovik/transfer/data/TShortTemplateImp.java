/*
 * Holds a template-based short video draft built on one AETemplateInfo plus metadata, and serves
 * IShortVideoInfo mostly through plain field getters and setters. Both isValid and the fallback
 * cover in getCover depend on the template's media object list being non-null and non-empty.
 * Parcelable support writes and reads the fields in one fixed order. clone gives a shallow copy
 * that shares the same template object.
 */
package com.pelvovik.transfer.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.draft.data.IShortVideoInfo;
import com.pelvovik.template.model.AETemplateInfo;
import com.alvaza.models.MediaObject;

public class TShortTemplateImp implements IShortVideoInfo, Parcelable, Cloneable {

    public String filePath;

    /**
     * May be null: isValid then reports false and getCover skips its fallback.
     */
    public AETemplateInfo templateInfo;
    public int id = -1;
    public long createTime;
    public float duration;
    public int version;
    public int index;
    public int rank;
    public String name;
    public String cover;
    /**
     * Defaults to 2, unlike 3 in the batch class, until setType or the Parcel constructor changes
     * it.
     */
    public int type = 2;

    @Override
    public void setSubId(int subId) {
        // index holds subId and rank holds copySubId.
        this.index = subId;
    }

    @Override
    public Integer getSubId() {
        return index;
    }

    @Override
    public Integer getCopySubId() {
        return rank;
    }

    @Override
    public void setCopySubId(int copySubId) {
        this.rank = copySubId;
    }
    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toJsonString() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getBasePath() {
        return null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getVer() {
        return 0;
    }

    @Override
    public int getDate() {
        // The date value is kept in the version field.
        return version;
    }

    @Override
    public void setDate(int date) {
        this.version = date;
    }

    @Override
    public void setRawData(String rawData) {
        filePath = rawData;
    }

    @Override
    public boolean isValid(Context context) {
        // Each check guards the next, so a missing template or media list yields false instead of
        // a NullPointerException; an empty list gives size 0 and so also false.
        return templateInfo != null && templateInfo.getMediaObjects() != null && templateInfo.getMediaObjects().size() > 0;
    }

    @Override
    public void save() {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getCover() {
        // Fallback order: the explicit cover, then the path of the template's first media object,
        // then the empty or null cover itself.
        if (TextUtils.isEmpty(cover)) {
            if (templateInfo != null) {
                if (templateInfo.getMediaObjects() != null && templateInfo.getMediaObjects().size() > 0) {
                    MediaObject mediaObject = templateInfo.getMediaObjects().get(0);
                    // A null first element falls through to returning the empty cover.
                    if (mediaObject != null) {
                        return mediaObject.getMediaPath();
                    }
                }
            }
        }
        return cover;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public TShortTemplateImp clone() {
        TShortTemplateImp path = null;
        try {
            // The copy holds the same templateInfo reference as the original, so changes to the
            // template show in both.
            path = (TShortTemplateImp) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return path;
    }

    public TShortTemplateImp(Parcel in) {
        filePath = in.readString();
        // writeParcelable records the template's class name, which is resolved with this loader; a
        // null template written out reads back as null.
        templateInfo = in.readParcelable(AETemplateInfo.class.getClassLoader());
        id = in.readInt();
        createTime = in.readLong();
        duration = in.readFloat();
        version = in.readInt();
        index = in.readInt();
        rank = in.readInt();
        name = in.readString();
        cover = in.readString();
        // Unlike the batch class there is no tag field, so the sequence ends with type and must
        // still match writeToParcel.
        type = in.readInt();
    }

    public static final Creator<TShortTemplateImp> CREATOR = new Creator<TShortTemplateImp>() {
        @Override
        public TShortTemplateImp createFromParcel(Parcel in) {
            return new TShortTemplateImp(in);
        }

        @Override
        public TShortTemplateImp[] newArray(int size) {
            return new TShortTemplateImp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(filePath);
        // Passing flags on applies the outer parcel's write flags to the nested template as well.
        parcel.writeParcelable(templateInfo,flags);
        parcel.writeInt(id);
        parcel.writeLong(createTime);
        parcel.writeFloat(duration);
        parcel.writeInt(version);
        parcel.writeInt(index);
        parcel.writeInt(rank);
        parcel.writeString(name);
        parcel.writeString(cover);
        parcel.writeInt(type);
    }

    /**
     * Returns the live template object, so callers that change it change this draft too.
     */
    public AETemplateInfo getTemplateInfo() {
        return templateInfo;
    }
}
