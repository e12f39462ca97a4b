/*
 * Holds one row of TextStyleDBInfoDao's table, one field per column in the same order as that
 * DAO's Properties. The DAO's readEntity creates an instance with the empty constructor and fills
 * it through the setters; after an insert, updateKeyAfterInsert writes the new row id back through
 * setIndex.
 */
package com.cylerix.core.dao.model;

/**
 * Stored text style of the style store.
 */
public class TextStyleDBInfo {
    /**
     * Primary key. It stays null until the row is inserted, and that null lets the table's
     * AUTOINCREMENT choose the value.
     */
    private Long index;
    private String sortId;
    private String url;
    private String name;
    private String icon;
    /**
     * Stored as 1 or 0, or as NULL when this field is null; the DAO keeps all three states when
     * the row is read back.
     */
    private Boolean isDownLoaded;
    private Long updateTime;
    private String localPath;

    /**
     * The constructor TextStyleDBInfoDao.readEntity uses before setting each column.
     */
    public TextStyleDBInfo() {
    }

    /**
     * Arguments follow column order; url, name and icon are all Strings, so a swap among them
     * still compiles.
     */
    public TextStyleDBInfo(Long index, String sortId, String url, String name, String icon, Boolean isDownLoaded, Long updateTime, String localPath) {
        this.index = index;
        this.sortId = sortId;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.isDownLoaded = isDownLoaded;
        this.updateTime = updateTime;
        this.localPath = localPath;
    }

    public Long getIndex() {
        return index;
    }

    /**
     * Also called by the DAO after an insert, to store the generated row id.
     */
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
}
