package com.cylerix.model;

/**
 * An entry of the music-scan folder browser: its name, path, last change time and type (1 a
 * folder, 0 a file).
 */
public class MusicScanInfo {
    public String name;
    public String path;
    public long time;
    public int type;

    public MusicScanInfo(String name, String path, long time, int type) {
        this.name = name;
        this.path = path;
        this.time = time;
        this.type = type;
    }
}
