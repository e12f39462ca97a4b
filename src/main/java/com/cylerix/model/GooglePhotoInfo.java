/*
 * Plain data holder for one media entry: an index, sort id, url, local path, icon, cover size, a
 * time value, a pay status and a video flag. It is filled through setters or the full constructor
 * and has no parcelling. Its only logic is in the getters for cover size, times, pay status and
 * the video flag, which return 0 in place of a null boxed value.
 */
package com.cylerix.model;

public class GooglePhotoInfo {
    private Long index;
    private String sortId;
    private String url;
    private String path;
    private String icon;
    private Integer coverWidth;
    private Integer coverHeight;
    private Long times;
    private Integer payStatus;
    private Integer isVideo;

    /**
     * Returns 0 instead of null, so callers can unbox the result without a null check. The same
     * rule holds for width, video flag, pay status and times, but not for index.
     */
    public Integer getCoverHeight() {
        return this.coverHeight == null ? 0 : coverHeight;
    }

    public Integer getCoverWidth() {
        return this.coverWidth == null ? 0 : coverWidth;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Unlike the other numeric getters, this one has no default. It returns null when index was
     * never set, as after the no-argument constructor.
     */
    public Long getIndex() {
        return this.index;
    }

    public Integer getIsVideo() {
        return this.isVideo == null ? 0 : this.isVideo;
    }

    public String getPath() {
        return this.path;
    }

    public Integer getPayStatus() {
        return this.payStatus == null ? 0 : payStatus;
    }

    public String getSortId() {
        return this.sortId;
    }

    /**
     * The ternary mixes int 0 with Long, so the result is unboxed to long and boxed again, giving
     * Long 0 when times is null.
     */
    public Long getTimes() {
        return this.times == null ? 0 : this.times;
    }

    public String getUrl() {
        return this.url;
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

    public GooglePhotoInfo() {
    }

    public GooglePhotoInfo(Long index) {
        this.index = index;
    }

    public GooglePhotoInfo(Long index, String sortId, String url, String path, String icon, Integer coverWidth, Integer coverHeight, Long times, Integer payStatus, Integer isVideo) {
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
