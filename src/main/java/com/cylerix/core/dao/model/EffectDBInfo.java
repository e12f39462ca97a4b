/*
 * Holds one record's values in boxed fields that start null and are filled by setters or the
 * constructors. getIsDownLoaded, getPayStatus and getUpdateTime turn a null field into false, 0 or
 * 0L on each read without saving it. getIndex and every String getter return the raw value, null
 * included. The icon strings icon and staticIcon, and the sort strings sortId and sortType, are
 * stored independently, and no method here relates one to the other.
 */
package com.cylerix.core.dao.model;

public class EffectDBInfo {
    private Long index;
    private String sortId;
    private String url;
    private String name;
    private String icon;
    private String staticIcon;
    private Boolean isDownLoaded;
    private Long updateTime;
    private String localPath;
    private String sortType;
    private Integer payStatus;
    public EffectDBInfo() {
    }
    public String getIcon() {
        return this.icon;
    }
    public Long getIndex() {
        return this.index;
    }
    /**
     * Returns false both for an explicit false and for a value never set. Callers cannot tell
     * these apart through this getter, because the raw field is not exposed.
     */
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
    public String getSortType() {
        return this.sortType;
    }
    public String getStaticIcon() {
        return this.staticIcon;
    }
    public Long getUpdateTime() {
        return updateTime == null ? 0L : updateTime;
    }
    public String getUrl() {
        return this.url;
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
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
    public void setStaticIcon(String staticIcon) {
        this.staticIcon = staticIcon;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public EffectDBInfo(Long index) {
        this.index = index;
    }
    /**
     * Takes eleven parameters in field declaration order, seven of them String. Misordered text
     * arguments compile and are stored without checks.
     */
    public EffectDBInfo(Long index, String sortId, String url, String name,
            String icon, String staticIcon, Boolean isDownLoaded,
            Long updateTime, String localPath, String sortType,
            Integer payStatus) {
        this.index = index;
        this.sortId = sortId;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.staticIcon = staticIcon;
        this.isDownLoaded = isDownLoaded;
        this.updateTime = updateTime;
        this.localPath = localPath;
        this.sortType = sortType;
        this.payStatus = payStatus;
    }

}
