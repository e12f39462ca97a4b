/*
 * Mutable holder for one output track: an id that defaults to 0 and the list of media segments it
 * carries.
 */
package com.syvitia.video.framework.composer.model;

import java.util.ArrayList;

import vdeg.framework.MediaSegment;

public class OutputTrackInfo {

    private int trackId = 0;

    /**
     * The list is null until setMediaInfos is called, and it is stored and returned by reference.
     */
    private ArrayList<MediaSegment> mediaInfos;

    public ArrayList<MediaSegment> getMediaInfos() {
        return mediaInfos;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setMediaInfos(ArrayList<MediaSegment> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    public int getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return "OutputTrackInfo{" +
                "trackId=" + trackId +
                ", mediaInfos=" + mediaInfos +
                '}';
    }
}
