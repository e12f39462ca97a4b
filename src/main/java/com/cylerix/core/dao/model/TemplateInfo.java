/*
 * Holds one row of template data as plain fields, with a getter and a setter for each. Every field
 * is a boxed type, so a column with no value stays null instead of becoming 0. An entity can be
 * built empty and then filled through its setters, or built in one step through the full
 * constructor, whose arguments follow the order in which the fields are declared.
 */
package com.cylerix.core.dao.model;

/**
 * Stored row of TemplateInfoDao, one field per column.
 */
public class TemplateInfo {
    /**
     * Null until a key is assigned.
     */
    private Long id;
    private String sortId;
    private String url;
    private String coverUrl;
    private String videoUrl;
    private String name;
    /**
     * A boxed Long, so a missing time reads as null, not 0.
     */
    private Long updateTime;
    /**
     * Width and height are both Integer and can be null; nothing here checks that they are
     * positive.
     */
    private Integer width;
    private Integer height;
    /**
     * The three counts are independent nullable Integers; no code here ties them to one another or
     * to any list.
     */
    private Integer pictureCount;
    private Integer videoCount;
    private Integer textCount;
    /**
     * Stored as a bare Integer code; this class gives the code no meaning and does not check it.
     */
    private Integer payStatus;

    /**
     * Empty constructor for code that creates the object first and sets fields one at a time
     * afterwards.
     */
    public TemplateInfo() {
    }

    /**
     * The arguments must follow field order exactly. Runs of neighbours share a type (three String
     * URLs; width and height; then four Integers), so swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public TemplateInfo(Long id, String sortId, String url, String coverUrl, String videoUrl, String name, Long updateTime, Integer width, Integer height, Integer pictureCount, Integer videoCount, Integer textCount, Integer payStatus) {
        this.id = id;
        this.sortId = sortId;
        this.url = url;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.name = name;
        this.updateTime = updateTime;
        this.width = width;
        this.height = height;
        this.pictureCount = pictureCount;
        this.videoCount = videoCount;
        this.textCount = textCount;
        this.payStatus = payStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(Integer pictureCount) {
        this.pictureCount = pictureCount;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public Integer getTextCount() {
        return textCount;
    }

    public void setTextCount(Integer textCount) {
        this.textCount = textCount;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }
}
