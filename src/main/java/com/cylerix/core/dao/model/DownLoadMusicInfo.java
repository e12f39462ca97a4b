/*
 * Holds one record's values in boxed fields that are null until a setter or constructor fills
 * them. Only getMusicAddTime and getMusicTimes turn null into 0L and 0. Path, URL, wave, size and
 * the other text fields come back as stored, so callers must handle null for them. musicPath and
 * musicUrl are separate fields, and no method here copies or checks one against the other.
 */
package com.cylerix.core.dao.model;

public class DownLoadMusicInfo {
    private Long musicId;
    private String musicName;
    private String musicUrl;
    private String musicPath;
    private Integer musicTimes;
    private String musicSize;
    private Long musicAddTime;
    private String musicWave;
    private String musician;
    public DownLoadMusicInfo() {
    }
    public Long getMusicAddTime() {
        return musicAddTime == null ? 0L : musicAddTime;
    }
    public Long getMusicId() {
        return this.musicId;
    }
    public String getMusicName() {
        return this.musicName;
    }
    public String getMusicPath() {
        return this.musicPath;
    }
    public String getMusicSize() {
        return this.musicSize;
    }
    public Integer getMusicTimes() {
        return musicTimes == null ? 0 : musicTimes;
    }
    public String getMusicUrl() {
        return this.musicUrl;
    }
    public String getMusicWave() {
        return this.musicWave;
    }
    public String getMusician() {
        return this.musician;
    }
    public void setMusicAddTime(Long musicAddTime) {
        this.musicAddTime = musicAddTime;
    }
    public void setMusicId(Long musicId) {
        this.musicId = musicId;
    }
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }
    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }
    public void setMusicTimes(Integer musicTimes) {
        this.musicTimes = musicTimes;
    }
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
    public void setMusicWave(String musicWave) {
        this.musicWave = musicWave;
    }
    public void setMusician(String musician) {
        this.musician = musician;
    }
    /**
     * Fills only musicId; afterwards getMusicTimes and getMusicAddTime report 0, and every String
     * getter returns null.
     */
    public DownLoadMusicInfo(Long musicId) {
        this.musicId = musicId;
    }
    /**
     * Copies the nine arguments in field declaration order without validation. Six of them are
     * String, so passing two in the wrong order compiles and stores the values in the wrong
     * fields.
     */
    public DownLoadMusicInfo(Long musicId, String musicName, String musicUrl,
            String musicPath, Integer musicTimes, String musicSize,
            Long musicAddTime, String musicWave, String musician) {
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicUrl = musicUrl;
        this.musicPath = musicPath;
        this.musicTimes = musicTimes;
        this.musicSize = musicSize;
        this.musicAddTime = musicAddTime;
        this.musicWave = musicWave;
        this.musician = musician;
    }

}
