package com.syvitia.android.ad.model;

/**
 * One media entry of a self-served ad: type 1 image, 2 video; spec is the size such as 320x50.
 */
public class SelfAdImage {
    private int type;
    private String url;
    private String thumb;
    private String spec;
    private int duration;
    private String video_path;
    private int media_width;
    private int media_height;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSpec() {
        return spec;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideo_path() {
        return video_path;
    }

    public int getMedia_width() {
        return media_width;
    }

    public int getMedia_height() {
        return media_height;
    }
}
