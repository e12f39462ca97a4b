/*
 * Holds one record's values in boxed fields that are null until a setter or constructor fills
 * them. The Long id and the String musicId are separate fields, and nothing here keeps them in
 * step. getMusicAddTime and getMusicTimes return 0L and 0 for null. All other getters return the
 * stored value, null included.
 */
package com.cylerix.core.dao.model;

public class ExtractMusicInfo {
    private Long id;
    private String musicId;
    private String musicTitle;
    private String musicArt;
    private String musicPath;
    private Integer musicTimes;
    private String musicSize;
    private Long musicAddTime;
    private String musicAddTimeDay;
    public ExtractMusicInfo() {
    }
    public Long getId() {
        return this.id;
    }
    public Long getMusicAddTime() {
        return musicAddTime == null ? 0L : musicAddTime;
    }
    /**
     * musicAddTimeDay is a separate String with no link to musicAddTime, so setting one leaves the
     * other unchanged. Callers must update both to keep them consistent.
     */
    public String getMusicAddTimeDay() {
        return this.musicAddTimeDay;
    }
    public String getMusicArt() {
        return this.musicArt;
    }
    public String getMusicId() {
        return this.musicId;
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
    public String getMusicTitle() {
        return this.musicTitle;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setMusicAddTime(Long musicAddTime) {
        this.musicAddTime = musicAddTime;
    }
    public void setMusicAddTimeDay(String musicAddTimeDay) {
        this.musicAddTimeDay = musicAddTimeDay;
    }
    public void setMusicArt(String musicArt) {
        this.musicArt = musicArt;
    }
    public void setMusicId(String musicId) {
        this.musicId = musicId;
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
    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }
    /**
     * Fills only id; musicId and every other field stay null until set.
     */
    public ExtractMusicInfo(Long id) {
        this.id = id;
    }
    /**
     * Parameters follow field declaration order. Six are String, so misordered text arguments
     * compile and are stored unchecked.
     */
    public ExtractMusicInfo(Long id, String musicId, String musicTitle,
            String musicArt, String musicPath, Integer musicTimes,
            String musicSize, Long musicAddTime, String musicAddTimeDay) {
        this.id = id;
        this.musicId = musicId;
        this.musicTitle = musicTitle;
        this.musicArt = musicArt;
        this.musicPath = musicPath;
        this.musicTimes = musicTimes;
        this.musicSize = musicSize;
        this.musicAddTime = musicAddTime;
        this.musicAddTimeDay = musicAddTimeDay;
    }
}
