/*
 * Holds one record's values in boxed fields that remain null until a setter or constructor fills
 * them. getMusicAddTime, getMusicSizeKb and getMusicTimes return 0L or 0 in place of null. The id
 * and the String getters return their values unchanged, null included. Size is kept twice, as the
 * text musicSize and the integer musicSizeKb, and nothing here derives one from the other, so a
 * caller changing one must set both.
 */
package com.cylerix.core.dao.model;

public class CollectMusicInfo {
    private Long musicId;
    private String musicName;
    private String musicUrl;
    private Integer musicTimes;
    private String musicSize;
    private Long musicAddTime;
    private String musician;
    private Integer musicSizeKb;
    public CollectMusicInfo() {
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
    public String getMusicSize() {
        return this.musicSize;
    }
    public Integer getMusicSizeKb() {
        return musicSizeKb == null ? 0 : musicSizeKb;
    }
    public Integer getMusicTimes() {
        return musicTimes == null ? 0 : musicTimes;
    }
    public String getMusicUrl() {
        return this.musicUrl;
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
    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }
    public void setMusicSizeKb(Integer musicSizeKb) {
        this.musicSizeKb = musicSizeKb;
    }
    public void setMusicTimes(Integer musicTimes) {
        this.musicTimes = musicTimes;
    }
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
    public void setMusician(String musician) {
        this.musician = musician;
    }
    /**
     * Sets only the id, leaving every other field null, so the getters without a default return
     * null until their setters run.
     */
    public CollectMusicInfo(Long musicId) {
        this.musicId = musicId;
    }
    /**
     * Parameters follow field declaration order. Four are String, so text arguments passed in the
     * wrong order compile and are stored unchecked.
     */
    public CollectMusicInfo(Long musicId, String musicName, String musicUrl, Integer musicTimes, String musicSize, Long musicAddTime,
            String musician, Integer musicSizeKb) {
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicUrl = musicUrl;
        this.musicTimes = musicTimes;
        this.musicSize = musicSize;
        this.musicAddTime = musicAddTime;
        this.musician = musician;
        this.musicSizeKb = musicSizeKb;
    }
}
