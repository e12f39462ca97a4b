/*
 * Holds one font record with a separate id and index, plus every field of TextFontDBInfo and a
 * background colour string. All fields are boxed and nullable, with a getter and setter each and
 * no validation. The object is built empty and filled through setters, or built in one call
 * through the full constructor, whose arguments follow the order in which the fields are declared.
 */
package com.cylerix.core.dao.model;

/**
 * Stored font of the font store, kept per language (fontLan).
 */
public class TextFontNewDBInfo {
    /**
     * A nullable Long that sits beside index; the two are independent, and this class gives
     * neither one priority.
     */
    private Long id;
    /**
     * Also a Long. Because id and index share a type, the first two constructor arguments can be
     * swapped without a compile error.
     */
    private Long index;
    private Integer fontId;
    private String sortId;
    private String url;
    private String name;
    private String icon;
    /**
     * null, true and false are three distinct states; unboxing a null fails.
     */
    private Boolean isDownLoaded;
    private Long updateTime;
    private String localPath;
    private Integer payStatus;
    /**
     * Holds a language tag as a plain String; this class does no matching or normalising of it.
     */
    private String fontLan;
    /**
     * fontSource, fontShow and orderIndex are bare nullable Integer codes with no range checks
     * here.
     */
    private Integer fontSource;
    private Integer fontShow;
    private Integer orderIndex;
    /**
     * The colour is kept as text exactly as given; this class does no parsing or format check.
     */
    private String fontBackGroundColor;

    /**
     * Empty constructor for code that sets the fields afterwards.
     */
    public TextFontNewDBInfo() {
    }

    /**
     * Sixteen positional arguments in field order, with runs of the same type (Long, Long; four
     * Strings; three trailing Integers), so a transposed argument still compiles.
     */
    public TextFontNewDBInfo(Long id, Long index, Integer fontId, String sortId, String url, String name, String icon, Boolean isDownLoaded, Long updateTime, String localPath, Integer payStatus, String fontLan, Integer fontSource, Integer fontShow, Integer orderIndex, String fontBackGroundColor) {
        this.id = id;
        this.index = index;
        this.fontId = fontId;
        this.sortId = sortId;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.isDownLoaded = isDownLoaded;
        this.updateTime = updateTime;
        this.localPath = localPath;
        this.payStatus = payStatus;
        this.fontLan = fontLan;
        this.fontSource = fontSource;
        this.fontShow = fontShow;
        this.orderIndex = orderIndex;
        this.fontBackGroundColor = fontBackGroundColor;
    }

    /**
     * Plain accessors from here on: the getters return the stored reference and the setters
     * overwrite it, with no validation or side effects.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public Integer getFontId() {
        return fontId;
    }

    public void setFontId(Integer fontId) {
        this.fontId = fontId;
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

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getFontLan() {
        return fontLan;
    }

    public void setFontLan(String fontLan) {
        this.fontLan = fontLan;
    }

    public Integer getFontSource() {
        return fontSource;
    }

    public void setFontSource(Integer fontSource) {
        this.fontSource = fontSource;
    }

    public Integer getFontShow() {
        return fontShow;
    }

    public void setFontShow(Integer fontShow) {
        this.fontShow = fontShow;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getFontBackGroundColor() {
        return fontBackGroundColor;
    }

    public void setFontBackGroundColor(String fontBackGroundColor) {
        this.fontBackGroundColor = fontBackGroundColor;
    }
}
