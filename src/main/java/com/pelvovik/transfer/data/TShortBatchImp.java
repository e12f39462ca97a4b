/*
 * Holds a batch-style short video draft as a list of scenes plus metadata, and serves the
 * IShortVideoInfo contract mostly through plain field getters and setters. isValid removes scenes
 * whose first media file is gone, and getCover falls back to the first scene's first media path
 * when no cover is set. Instances move between Android components as a Parcelable. The constructor
 * must read fields in exactly the order writeToParcel writes them. clone gives a shallow copy.
 */
package com.pelvovik.transfer.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylerix.draft.data.IShortVideoInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.FileUtils2;

public class TShortBatchImp implements IShortVideoInfo, Parcelable, Cloneable {
    public String filePath;
    /**
     * Starts empty so getCover and isValid can call size() on a new object; the Parcel constructor
     * replaces it with the list read from the parcel.
     */
    public List<Scene> scenes = new ArrayList<>();

    /**
     * -1 marks an id that setId has not yet assigned.
     */
    public int id = -1;
    public long createTime;
    public float duration;
    public int version;
    public int index;
    public int rank;
    public String name;
    public String cover;
    /**
     * Defaults to 3 here, unlike 2 in the template class; the Parcel constructor overwrites it
     * with the stored value.
     */
    public int type = 3;
    public String tag;
    public List<Scene> getScenes() {
        return scenes;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void setSubId(int subId) {
        // The interface's subId is kept in index and copySubId in rank.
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
        // A zero duration returns valid at once, without touching scenes or checking any file.
        if (duration == 0) return true;

        // Drop scenes whose first media file no longer exists
        for (int i = 0; i < scenes.size(); i++) {
            // Only the first media object of each scene is checked; get(0) expects every scene to
            // hold at least one media object.
            MediaObject media = scenes.get(i).getAllMedia().get(0);
            String mediaPath = media.getMediaPath();
            if (!FileUtils2.pathExists(mediaPath)) {
                scenes.remove(i);
                // Stepping i back after a removal stops the next scene, which shifts into slot i,
                // from being skipped: removing index 1 of three scenes makes the old index 2 the
                // new index 1.
                i--;
            }
        }
        // This method changes scenes in place, so callers see the pruned list afterwards; it is
        // valid only if at least one scene survives.
        return scenes.size() > 0;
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
        // A non-empty cover always wins; with no cover and no scenes, the null or empty cover is
        // returned as is.
        if (TextUtils.isEmpty(cover) && scenes.size() > 0) {
            MediaObject mediaObject = scenes.get(0).getAllMedia().get(0);
            if (mediaObject != null) {
                return mediaObject.getMediaPath();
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

    public TShortBatchImp clone() {
        TShortBatchImp path = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares the same scenes list and
            // Scene objects with the original.
            path = (TShortBatchImp) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; on this path
            // null would be returned.
            e.printStackTrace();
        }
        return path;
    }

    public TShortBatchImp(Parcel in) {
        // Reads must follow writeToParcel's order field by field; a new field must go at the same
        // position in both methods.
        filePath = in.readString();
        // A null list written by writeTypedList comes back as null rather than as an empty list.
        scenes = in.createTypedArrayList(Scene.CREATOR);
        id = in.readInt();
        createTime = in.readLong();
        duration = in.readFloat();
        version = in.readInt();
        index = in.readInt();
        rank = in.readInt();
        name = in.readString();
        cover = in.readString();
        type = in.readInt();
        tag = in.readString();
    }

    public static final Creator<TShortBatchImp> CREATOR = new Creator<TShortBatchImp>() {
        @Override
        public TShortBatchImp createFromParcel(Parcel in) {
            return new TShortBatchImp(in);
        }

        @Override
        public TShortBatchImp[] newArray(int size) {
            return new TShortBatchImp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(filePath);
        // Each Scene is written as a Parcelable, and the reading side rebuilds it through
        // Scene.CREATOR.
        parcel.writeTypedList(scenes);
        parcel.writeInt(id);
        parcel.writeLong(createTime);
        parcel.writeFloat(duration);
        parcel.writeInt(version);
        parcel.writeInt(index);
        parcel.writeInt(rank);
        parcel.writeString(name);
        parcel.writeString(cover);
        parcel.writeInt(type);
        parcel.writeString(tag);
    }
}
