/*
 * Holds one record's values in boxed fields that stay null until a setter or constructor fills
 * them; isSel is the exception and is assigned directly. Getters for bId, isDownLoaded, updateTime
 * and payStatus return 0, false or 0L in place of null, so callers can unbox the result directly.
 * The other getters return whatever is stored, null included. The defaults are worked out on each
 * read and never written back to the field.
 */
package com.cylerix.core.dao.model;

public class BackGroundDBInfo {
    private Long index;
    private Integer bId;
    private String sortId;
    private String url;
    private String name;
    private String icon;
    private Boolean isDownLoaded;
    private Long updateTime;
    private String localPath;
    private Integer payStatus;
    /**
     * isSel is public and appears in no constructor, getter or setter, so it stays null until code
     * assigns it directly. Callers that unbox it must check for null first.
     */
    public Boolean isSel;
    public BackGroundDBInfo() {
    }
    public Integer getBId() {
        // A stored 0 and a value never set both come back as 0, so this getter cannot tell them
        // apart.
        return bId == null ? 0 : bId;
    }
    public String getIcon() {
        return this.icon;
    }
    public Long getIndex() {
        return this.index;
    }
    public Boolean getIsDownLoaded() {
        return isDownLoaded == null ? false : isDownLoaded;
    }
    public String getLocalPath() {
        return this.localPath;
    }
    public String getName() {
        return this.name;
    }
    public Integer getPayStatus() {
        return payStatus == null ? 0 : payStatus;
    }
    public String getSortId() {
        return this.sortId;
    }
    public Long getUpdateTime() {
        return updateTime == null ? 0L : updateTime;
    }
    public String getUrl() {
        return this.url;
    }
    public void setBId(Integer bId) {
        this.bId = bId;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setIndex(Long index) {
        this.index = index;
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
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public BackGroundDBInfo(Long index) {
        this.index = index;
    }
    /**
     * Assigns each argument as given, with no checks, so a null argument still reaches the
     * getters' defaults.
     */
    public BackGroundDBInfo(Long index, Integer bId, String sortId, String url, String name, String icon, Boolean isDownLoaded, Long updateTime, String localPath, Integer payStatus) {
        this.index = index;
        this.bId = bId;
        this.sortId = sortId;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.isDownLoaded = isDownLoaded;
        this.updateTime = updateTime;
        this.localPath = localPath;
        this.payStatus = payStatus;
    }
}
