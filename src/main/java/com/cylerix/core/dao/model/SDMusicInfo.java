package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SDMusicInfo {
    @Id(autoincrement = true)
    private Long id;                    //自增长id
    private String musicId;             //歌曲id
    private String musicTitle;          //歌曲名
    private String musicArt;            //歌手名
    private String musicPath;          //歌曲存放路径
    private Integer musicTimes;         //歌曲播放时长
    private String musicSize;           //歌曲大小
    private Long musicAddTime;          //歌曲添加时间
    private String musicWave;            //带有,号的波形信息

    @Generated(hash = 1331318612)
    public SDMusicInfo() {
    }

    public Long getId() {
        return id;
    }

    public Long getMusicAddTime() {
        return musicAddTime == null ? 0 : musicAddTime;
    }

    public String getMusicArt() {
        return musicArt;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public Integer getMusicTimes() {
        return musicTimes == null ? 0 : musicTimes;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getMusicWave() {
        return musicWave;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMusicAddTime(Long musicAddTime) {
        this.musicAddTime = musicAddTime;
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

    public void setMusicWave(String musicWave) {
        this.musicWave = musicWave;
    }

    @Generated(hash = 1616159752)
    public SDMusicInfo(Long id) {
        this.id = id;
    }

    @Generated(hash = 153061021)
    public SDMusicInfo(Long id, String musicId, String musicTitle, String musicArt, String musicPath, Integer musicTimes, String musicSize, Long musicAddTime, String musicWave) {
        this.id = id;
        this.musicId = musicId;
        this.musicTitle = musicTitle;
        this.musicArt = musicArt;
        this.musicPath = musicPath;
        this.musicTimes = musicTimes;
        this.musicSize = musicSize;
        this.musicAddTime = musicAddTime;
        this.musicWave = musicWave;
    }
}
