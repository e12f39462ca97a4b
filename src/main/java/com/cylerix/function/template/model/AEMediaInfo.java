/*
 * Kind, aspect and timeline span are fixed at construction. The media object, target size, AI
 * flag, text, font and thumb path are filled in later through setters. The second constructor adds
 * the template's text info for a text layer; with the first, getAETextInfo returns null.
 */
package com.cylerix.function.template.model;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.template.model.AETextInfo;

/**
 * One replaceable layer of an AE template: its kind, place on the timeline (ms), target size and
 * aspect, and the media (or rendered text image) that fills it.
 */
public class AEMediaInfo {

    public enum MediaType {
        IMAGE, VIDEO, TEXT
    }

    private final MediaType type;
    private final float asp;
    private final long startTime;
    private final long endTime;
    private AETextInfo aeTextInfo;
    private MediaObject mediaObject;
    private int width;
    private int height;
    private int aiFlag;
    private String text;
    private String ttf;
    private int ttfIndex;
    private String thumbPath;

    public AEMediaInfo(MediaType type, float asp, long startTime, long endTime, MediaObject mediaObject) {
        this.type = type;
        this.asp = asp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mediaObject = mediaObject;
    }

    public AEMediaInfo(AETextInfo aeTextInfo, MediaType type, float asp, long startTime, long endTime, MediaObject mediaObject) {
        this(type, asp, startTime, endTime, mediaObject);
        this.aeTextInfo = aeTextInfo;
    }

    public MediaType getType() {
        return type;
    }

    public float getAsp() {
        return asp;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Length of the layer on the template's timeline, in ms.
     */
    public long getDuration() {
        // For example, start 1000 and end 3500 give 2500; the span is not checked, so a reversed
        // pair gives a negative length.
        return endTime - startTime;
    }

    public AETextInfo getAETextInfo() {
        return aeTextInfo;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Width and height stay 0 until this is called.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAiFlag() {
        return aiFlag;
    }

    public void setAiFlag(int aiFlag) {
        this.aiFlag = aiFlag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTtf() {
        return ttf;
    }

    public int getTtfIndex() {
        return ttfIndex;
    }

    /**
     * Font path and font index are always set together.
     */
    public void setTtf(String ttf, int ttfIndex) {
        this.ttf = ttf;
        this.ttfIndex = ttfIndex;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
