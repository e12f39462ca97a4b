package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class StickerDBInfo {
    @Id
    private Long index;              //id
    private String sortId;        //分类id
    private String url;          //下载地址
    private String name;             //名称
    private String icon;        //图片下载路径
    private String staticIcon;        //静态图片下载路径
    private Boolean isDownLoaded;   //此类型是下载或者本地资源
    private Long updateTime;       //更新时间
    private String localPath;      //此类型的下载路径
    private Integer payStatus;            //VIP付费状态
    private String subSortId;            //副标签id
    private Integer isDel;            //删除标志

    @Generated(hash = 1714685945)
    public StickerDBInfo() {
    }

    public String getIcon() {
        return icon;
    }

    public Long getIndex() {
        return index;
    }

    public Integer getIsDel() {
        return isDel == null ? 0 : isDel;
    }

    public Boolean getIsDownLoaded() {
        return isDownLoaded == null ? false : isDownLoaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public Integer getPayStatus() {
        return payStatus == null ? 0 : payStatus;
    }

    public String getSortId() {
        return sortId;
    }

    public String getStaticIcon() {
        return staticIcon;
    }

    public String getSubSortId() {
        return subSortId;
    }

    public Long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setIsDownLoaded(Boolean isDownLoaded) {
        this.isDownLoaded = isDownLoaded;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setStaticIcon(String staticIcon) {
        this.staticIcon = staticIcon;
    }

    public void setSubSortId(String subSortId) {
        this.subSortId = subSortId;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Generated(hash = 452505503)
    public StickerDBInfo(Long index) {
        this.index = index;
    }

    @Generated(hash = 1379421700)
    public StickerDBInfo(Long index, String sortId, String url, String name,
            String icon, String staticIcon, Boolean isDownLoaded, Long updateTime,
            String localPath, Integer payStatus, String subSortId, Integer isDel) {
        this.index = index;
        this.sortId = sortId;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.staticIcon = staticIcon;
        this.isDownLoaded = isDownLoaded;
        this.updateTime = updateTime;
        this.localPath = localPath;
        this.payStatus = payStatus;
        this.subSortId = subSortId;
        this.isDel = isDel;
    }
}
