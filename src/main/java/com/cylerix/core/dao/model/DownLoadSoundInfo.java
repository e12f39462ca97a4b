/*
 * Holds one record's values in boxed fields that stay null until a setter or constructor fills
 * them. getSoundAddTime and getSoundTimes return 0L and 0 for a null field; the default is worked
 * out on each read and not stored back. The id and the four String fields come back as stored,
 * null included.
 */
package com.cylerix.core.dao.model;

public class DownLoadSoundInfo {
    private Long soundId;
    private String soundName;
    private String soundUrl;
    private String soundPath;
    private Integer soundTimes;
    private String soundSize;
    private Long soundAddTime;
    public DownLoadSoundInfo() {
    }
    public Long getSoundAddTime() {
        return soundAddTime == null ? 0L : soundAddTime;
    }
    public Long getSoundId() {
        return this.soundId;
    }
    public String getSoundName() {
        return this.soundName;
    }
    public String getSoundPath() {
        return this.soundPath;
    }
    public String getSoundSize() {
        return this.soundSize;
    }
    public Integer getSoundTimes() {
        return soundTimes == null ? 0: soundTimes;
    }
    public String getSoundUrl() {
        return this.soundUrl;
    }
    public void setSoundAddTime(Long soundAddTime) {
        this.soundAddTime = soundAddTime;
    }
    public void setSoundId(Long soundId) {
        this.soundId = soundId;
    }
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }
    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }
    public void setSoundSize(String soundSize) {
        this.soundSize = soundSize;
    }
    public void setSoundTimes(Integer soundTimes) {
        this.soundTimes = soundTimes;
    }
    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }
    /**
     * Sets just soundId, leaving the remaining fields null for later setters.
     */
    public DownLoadSoundInfo(Long soundId) {
        this.soundId = soundId;
    }
    /**
     * Parameters follow field declaration order. Four are String, so misordered text arguments
     * compile but land in the wrong fields.
     */
    public DownLoadSoundInfo(Long soundId, String soundName, String soundUrl,
            String soundPath, Integer soundTimes, String soundSize,
            Long soundAddTime) {
        this.soundId = soundId;
        this.soundName = soundName;
        this.soundUrl = soundUrl;
        this.soundPath = soundPath;
        this.soundTimes = soundTimes;
        this.soundSize = soundSize;
        this.soundAddTime = soundAddTime;
    }
}
