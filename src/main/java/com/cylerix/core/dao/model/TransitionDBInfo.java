/*
 * Holds one transition record as plain fields with a getter and setter each. Every field is boxed
 * and nullable, so a missing value stays null instead of becoming 0 or false. The object is built
 * empty and filled through setters, or in one call through the full constructor, whose arguments
 * follow the order in which the fields are declared.
 */
package com.cylerix.core.dao.model;

/**
 * Stored row of TransitionDBInfoDao, one field per column.
 */
public class TransitionDBInfo {
    private Long index;
    /**
     * A String, not a number; it is separate from sortType below.
     */
    private String sortId;
    private String url;
    private String name;
    /**
     * icon and staticIcon are two independent Strings; no code here derives one from the other.
     */
    private String icon;
    private String staticIcon;
    /**
     * Three states: null, true or false. Unboxing a null fails.
     */
    private Boolean isDownLoaded;
    private Long updateTime;
    private String localPath;
    /**
     * A free-form String, kept apart from the numeric configType.
     */
    private String sortType;
    /**
     * configType and payStatus are bare nullable Integer codes that this class does not interpret.
     */
    private Integer configType;
    private Integer payStatus;

    /**
     * Empty constructor for filling the object through setters.
     */
    public TransitionDBInfo() {
    }

    /**
     * Twelve positional arguments. The five Strings from sortId to staticIcon, and the two
     * trailing Integers, can be transposed without a compile error.
     */
    public TransitionDBInfo(Long index, String sortId, String url, String name, String icon, String staticIcon, Boolean isDownLoaded, Long updateTime, String localPath, String sortType, Integer configType, Integer payStatus) {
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
        this.configType = configType;
        this.payStatus = payStatus;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStaticIcon() {
        return staticIcon;
    }

    public void setStaticIcon(String staticIcon) {
        this.staticIcon = staticIcon;
    }

    public Boolean getIsDownLoaded() {
        return isDownLoaded;
    }

    public void setIsDownLoaded(Boolean isDownLoaded) {
        this.isDownLoaded = isDownLoaded;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public Integer getConfigType() {
        return configType;
    }

    public void setConfigType(Integer configType) {
        this.configType = configType;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }
}
