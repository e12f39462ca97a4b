package com.cylerix.model;

/**
 * Download progress (0..100) of a music file by its url.
 */
public class MusicLineProgress {
    public String url;
    public int progress;

    public MusicLineProgress(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }
}
