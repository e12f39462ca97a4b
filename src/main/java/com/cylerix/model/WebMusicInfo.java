package com.cylerix.model;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A music or sound of the music screens, from the server or the device: its id, url, name,
 * artist, local file once downloaded, duration (ms), size, wave points, and whether it is
 * collected, selected or its file exists (checkExists).
 */
public class WebMusicInfo {
    public int id;
    public String musicUrl;
    public String musicName;
    public String musician;
    public String artName;
    public String localPath;
    public int duration;
    public String size;
    public int isize;
    public long musicAddTime;
    public ArrayList<Float> waveList = new ArrayList<>();
    public boolean isCollect;
    public boolean isSel;
    private boolean exists;

    public int getId() {
        return id;
    }

    public int getIsize() {
        return isize;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setDuration(long duration) {
        this.duration = (int) duration;
    }

    public boolean exists() {
        return exists;
    }

    public void checkExists() {
        exists = !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
