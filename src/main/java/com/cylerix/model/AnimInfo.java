package com.cylerix.model;

import com.google.gson.annotations.SerializedName;

import app.media.PathUtils;

/**
 * An animation of a sticker or clip: its name, cover (a url or a drawable id written as a
 * number) and duration in seconds. A clip animation listed by the server also has its id, its
 * type (1 in, 2 out, 3 group), the url of its zip and whether that is unpacked here.
 */
public class AnimInfo {
    private String name;
    @SerializedName(value = "cover", alternate = "icon_url")
    private String cover;
    private float animDuration;
    @SerializedName(value = "animId", alternate = "id")
    private int animId;
    @SerializedName(value = "animType", alternate = "type")
    private int animType;
    @SerializedName(value = "internetFile", alternate = "url")
    private String internetFile;
    private boolean downloaded;

    public AnimInfo(String name, String internetFile, String cover) {
        this.name = name;
        this.internetFile = internetFile;
        this.cover = cover;
    }

    public AnimInfo(int animType, float animDuration) {
        this.animType = animType;
        this.animDuration = animDuration;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public float getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(float animDuration) {
        this.animDuration = animDuration;
    }

    public int getAnimId() {
        return animId;
    }

    public int getAnimType() {
        return animType;
    }

    public String getInternetFile() {
        return internetFile;
    }

    /** The folder the zip unpacks into, named after its url. */
    public String getLocalFilePath() {
        return PathUtils.getUnzipPath(internetFile);
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
