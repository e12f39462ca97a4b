package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

@Entity
public class MaterialDBInfo {
    @Transient
    public int serviceId;
    @Id
    private Long index;              //id
    private String sortId;        //分类id
    private String url;            //资源下载链接
    private String path;            //本地路径
    private String icon;        //图片下载路径
    private Integer coverWidth;       //图片宽
    private Integer coverHeight;       //图片高
    private Long times;
    private Integer payStatus;
    private Integer isVideo;

    @Generated(hash = 1283095339)
    public MaterialDBInfo() {
    }

    public Integer getCoverHeight() {
        return coverHeight == null ? 0 : coverHeight;
    }

    public Integer getCoverWidth() {
        return coverWidth == null ? 0 : coverWidth;
    }

    public String getIcon() {
        return icon;
    }

    public Long getIndex() {
        return index;
    }

    public Integer getIsVideo() {
        return isVideo == null ? 0 : isVideo;
    }

    public String getPath() {
        return path;
    }

    public Integer getPayStatus() {
        return payStatus == null ? 0 : payStatus;
    }

    public String getSortId() {
        return sortId;
    }

    public Long getTimes() {
        return times == null ? 0 : times;
    }

    public String getUrl() {
        return url;
    }

    public void setCoverHeight(Integer coverHeight) {
        this.coverHeight = coverHeight;
    }

    public void setCoverWidth(Integer coverWidth) {
        this.coverWidth = coverWidth;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setIsVideo(Integer isVideo) {
        this.isVideo = isVideo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Generated(hash = 108926954)
    public MaterialDBInfo(Long index) {
        this.index = index;
    }

    @Generated(hash = 29596024)
    public MaterialDBInfo(Long index, String sortId, String url, String path, String icon,
            Integer coverWidth, Integer coverHeight, Long times, Integer payStatus,
            Integer isVideo) {
        this.index = index;
        this.sortId = sortId;
        this.url = url;
        this.path = path;
        this.icon = icon;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.times = times;
        this.payStatus = payStatus;
        this.isVideo = isVideo;
    }
}
