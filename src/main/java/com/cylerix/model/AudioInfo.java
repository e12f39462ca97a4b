package com.cylerix.model;

import com.cylerix.core.models.media.MediaObject;

/**
 * One recorded or picked audio file: its id, path, the recorded span in ms, the mix factor and
 * the audio object that holds its sound filter and pitch.
 */
public class AudioInfo {
    private final int id;
    private final String path;
    private int startRecordTime;
    private int endRecordTime;
    private int factor = 100;
    private final MediaObject audio = new MediaObject();

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public int getFactor() {
        return factor;
    }

    public MediaObject getAudio() {
        return audio;
    }
}
