/*
 * Plain holder for a video's width, height, duration, rotation angle and rate. It is filled
 * through the constructor or the public fields and printed by toString; this code fixes no units.
 */
package com.cylerix.core.models.media;

/**
 * 视频基本信息
 */
public class VideoInfo {

    public int width;
    public int height;
    public int duration; // 时间长度
    /**
     * Has no getter, so it is read through the public field.
     */
    public int angle;
    public long videoRate;

    public VideoInfo(){}

    public VideoInfo(int width, int height, int duration, int angle, long videoRate) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.angle = angle;
        this.videoRate = videoRate;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public long getVideoRate() {
        return videoRate;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", angle=" + angle +
                ", videoRate=" + videoRate +
                '}';
    }

}
