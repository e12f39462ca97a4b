package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class RecordDBInfo {
    @Id(autoincrement = true)
    private Long index;           //自增id
    private String title;           //标题
    private String content;         //内容
    private String path;            //路径
    private Integer textSize;     //文字大小
    private String waveData;        //波形
    private Long createTime;        //数据插入时间
    private Long updateTime;        //数据修改时间

    @Generated(hash = 470876681)
    public RecordDBInfo() {
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime == null ? 0 : createTime;
    }

    public Long getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public Integer getTextSize() {
        return textSize == null ? 0 : textSize;
    }

    public String getTitle() {
        return title;
    }

    public Long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }

    public String getWaveData() {
        return waveData;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTextSize(Integer textSize) {
        this.textSize = textSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWaveData(String waveData) {
        this.waveData = waveData;
    }

    @Generated(hash = 1108705567)
    public RecordDBInfo(Long index) {
        this.index = index;
    }

    @Generated(hash = 1832122236)
    public RecordDBInfo(Long index, String title, String content, String path, Integer textSize, String waveData, Long createTime, Long updateTime) {
        this.index = index;
        this.title = title;
        this.content = content;
        this.path = path;
        this.textSize = textSize;
        this.waveData = waveData;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
}
