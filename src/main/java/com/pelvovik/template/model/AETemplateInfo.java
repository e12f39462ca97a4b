/*
 * Carries a template's name, address, icon path and data path plus the user's media through
 * Android parcels, and converts itself into the newer template model with toNew. The parcel
 * constructor and writeToParcel must keep the same field order: four strings, then the typed media
 * list.
 */
package com.pelvovik.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * The template a first-version template draft was made from: its name, address, unpacked data
 * and the media the user put in.
 */
public class AETemplateInfo implements Parcelable {
    private String name;
    private String url;
    private String iconPath;
    private String dataPath;
    private ArrayList<MediaObject> mediaObjects = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so a caller's additions show up in toNew and in the next
     * parcel write.
     */
    public ArrayList<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    /**
     * The media become the new version's media objects; a missing file becomes a placeholder image.
     */
    public com.cylerix.function.template.model.AETemplateInfo toNew() {
        com.cylerix.function.template.model.AETemplateInfo info = new com.cylerix.function.template.model.AETemplateInfo();
        info.setName(name);
        info.setUrl(url);
        info.setIconPath(iconPath);
        info.setDataPath(dataPath);
        // Each media object is converted by its own toNew, in list order. The new info gets a
        // fresh list, so later changes to mediaObjects do not reach it.
        ArrayList<com.cylerix.core.models.media.MediaObject> media = new ArrayList<>();
        for (MediaObject m : mediaObjects) {
            media.add(m.toNew());
        }
        info.setMediaObjects(media);
        return info;
    }

    protected AETemplateInfo(Parcel in) {
        name = in.readString();
        url = in.readString();
        iconPath = in.readString();
        dataPath = in.readString();
        // createTypedArrayList replaces the initial empty list with the list that writeTypedList
        // stored.
        mediaObjects = in.createTypedArrayList(MediaObject.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(iconPath);
        dest.writeString(dataPath);
        dest.writeTypedList(mediaObjects);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };
}
