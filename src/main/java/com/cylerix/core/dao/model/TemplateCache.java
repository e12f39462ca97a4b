package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class TemplateCache {

    @Id
    private Long id;
    private String sortId;  //分类id
    private String url;
    private String coverUrl;
    private String videoUrl;
    private String name;
    private Long updateTime;
    private Integer dataType;
    private Integer width;
    private Integer height;
    private Integer pictureCount; //图片数量
    private Integer videoCount;     //视频数量
    private Integer textCount;      //文字数量
    private Integer payStatus;      //VIP付费状态
    private String jumpUrl;         //跳转url
    private String gifCoverUrl;
    private Integer subDataType;
    private String authorJson;
    private Integer aiFlag;
    private String aiNumber;

    @Generated(hash = 701341356)
    public TemplateCache() {
    }

    public Integer getAiFlag() {
        return aiFlag == null ? 0 : aiFlag;
    }

    public String getAiNumber() {
        return aiNumber;
    }

    public String getAuthorJson() {
        return authorJson;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Integer getDataType() {
        return dataType == null ? 0 : dataType;
    }

    public String getGifCoverUrl() {
        return gifCoverUrl;
    }

    public Integer getHeight() {
        return height == null ? 0 : height;
    }

    public Long getId() {
        return id == null ? 0 : id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getName() {
        return name;
    }

    public Integer getPayStatus() {
        return payStatus == null ? 0 : payStatus;
    }

    public Integer getPictureCount() {
        return pictureCount == null ? 0 : pictureCount;
    }

    public String getSortId() {
        return sortId;
    }

    public Integer getSubDataType() {
        return subDataType == null ? 0 : subDataType;
    }

    public Integer getTextCount() {
        return textCount == null ? 0 : textCount;
    }

    public Long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVideoCount() {
        return videoCount == null ? 0 : videoCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Integer getWidth() {
        return width == null ? 0 : width;
    }

    public void setAiFlag(Integer aiFlag) {
        this.aiFlag = aiFlag;
    }

    public void setAiNumber(String aiNumber) {
        this.aiNumber = aiNumber;
    }

    public void setAuthorJson(String authorJson) {
        this.authorJson = authorJson;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setGifCoverUrl(String gifCoverUrl) {
        this.gifCoverUrl = gifCoverUrl;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setPictureCount(Integer pictureCount) {
        this.pictureCount = pictureCount;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setSubDataType(Integer subDataType) {
        this.subDataType = subDataType;
    }

    public void setTextCount(Integer textCount) {
        this.textCount = textCount;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Generated(hash = 188593960)
    public TemplateCache(Long id, String sortId, String url, String coverUrl, String videoUrl, String name, Long updateTime, Integer dataType, Integer width,
            Integer height, Integer pictureCount, Integer videoCount, Integer textCount, Integer payStatus, String jumpUrl, String gifCoverUrl, Integer subDataType,
            String authorJson, Integer aiFlag, String aiNumber) {
        this.id = id;
        this.sortId = sortId;
        this.url = url;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.name = name;
        this.updateTime = updateTime;
        this.dataType = dataType;
        this.width = width;
        this.height = height;
        this.pictureCount = pictureCount;
        this.videoCount = videoCount;
        this.textCount = textCount;
        this.payStatus = payStatus;
        this.jumpUrl = jumpUrl;
        this.gifCoverUrl = gifCoverUrl;
        this.subDataType = subDataType;
        this.authorJson = authorJson;
        this.aiFlag = aiFlag;
        this.aiNumber = aiNumber;
    }
}
