/*
 * Holds the values for one exported item: boxed Integer and Long fields that stay null until set,
 * plus three primitive flags that default to false. The numeric getters for date, subId,
 * copySubId, duration, updateTime, width, height, both copy counts, createType and isRead return 0
 * or 0L for null. getId and the String getters return the raw value. getTempVideoName builds a
 * name from date, subId and copySubId and caches it in videoName, so those fields must be set
 * before its first call. A name built while they are unset keeps the zeros.
 */
package com.cylerix.core.dao.model;

public class ExportWorksInfo {
    private Long id;
    private Integer date;
    private Integer subId;
    private Integer copySubId;
    private String videoPath;
    private String coverPath;
    private String videoName;
    private Integer duration;
    private Long updateTime;
    private Integer width;
    private Integer height;
    private Integer copyCount;
    private Integer copyCount2;
    private Integer createType;
    private Integer isRead;
    private String localPath;
    private String number;
    // 是否是广告数据
    private boolean isADData;
    private boolean isCopySuccess;
    private boolean isCanShowAD;
    /**
     * Only this constructor sets isADData, since the field has no setter; the other constructors
     * leave it false. The super() call here and in the id constructor just runs Object's
     * constructor.
     */
    public ExportWorksInfo(boolean isADData) {
        super();
        this.isADData = isADData;
    }

    public ExportWorksInfo() {
    }

    /**
     * Sets every boxed field but none of the three boolean flags, which stay false. Of those
     * flags, only isCopySuccess and isCanShowAD can be changed later, through their setters.
     */
    public ExportWorksInfo(Long id, Integer date, Integer subId, Integer copySubId,
            String videoPath, String coverPath, String videoName, Integer duration,
            Long updateTime, Integer width, Integer height, Integer copyCount,
            Integer copyCount2, Integer createType, Integer isRead, String localPath,
            String number) {
        this.id = id;
        this.date = date;
        this.subId = subId;
        this.copySubId = copySubId;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.videoName = videoName;
        this.duration = duration;
        this.updateTime = updateTime;
        this.width = width;
        this.height = height;
        this.copyCount = copyCount;
        this.copyCount2 = copyCount2;
        this.createType = createType;
        this.isRead = isRead;
        this.localPath = localPath;
        this.number = number;
    }

    public ExportWorksInfo(Long id) {
        super();
        this.id = id;
    }

    public Integer getDate() {
        return date == null ? 0 : date;
    }
    
    public void setDate(Integer date) {
        this.date = date;
    }
    
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public Integer getSubId() {
        return subId == null ? 0 : subId;
    }

    public void setSubId(Integer subId) {
        this.subId = subId;
    }

    public Integer getCopySubId() {
        return copySubId == null ? 0 : copySubId;
    }

    public void setCopySubId(Integer copySubId) {
        this.copySubId = copySubId;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * Returns videoName if it already holds text. Otherwise it builds a name, stores it in
     * videoName and returns it, so later calls, and getVideoName, see the built value and ignore a
     * different tempName. Nulls in date, subId or copySubId count as 0 through the getters. For
     * example, tempName "V" with date 5, subId 3 and copySubId 2 gives "V5-03(02)", and with
     * copySubId 0 it gives "V5-03". %02d pads to at least two digits, so a subId of 123 stays
     * "123".
     */
    public String getTempVideoName(String tempName) {
        if (videoName == null || videoName.isEmpty()) {
            // Only a positive copySubId adds the bracketed suffix; a zero, negative or null
            // copySubId leaves it out.
            if (getCopySubId() > 0) {
                videoName = tempName + String.format("%s-%02d(%02d)", getDate(), getSubId(), getCopySubId());
            } else {
                videoName = tempName + String.format("%s-%02d", getDate(), getSubId());
            }
        }
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
    
    public Integer getDuration() {
        return duration == null ? 0 : duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    
    public Long getUpdateTime() {
        return this.updateTime == null ? 0L : updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
    
    public Integer getWidth() {
        return width == null ? 0 : width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
    
    public Integer getHeight() {
        return height == null ? 0: height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getCopyCount() {
        return copyCount == null ? 0 : copyCount;
    }

    public void setCopyCount(Integer copyCount) {
        this.copyCount = copyCount;
    }

    public Integer getCopyCount2() {
        return copyCount2 == null ? 0 : copyCount2;
    }

    public void setCopyCount2(Integer copyCount2) {
        this.copyCount2 = copyCount2;
    }

    /**
     * With no matching setter, this value is fixed when the object is constructed.
     */
    public boolean isADData() {
        return isADData;
    }

    public boolean isCopySuccess() {
        return isCopySuccess;
    }

    public void setCopySuccess(boolean isCopySuccess) {
        this.isCopySuccess = isCopySuccess;
    }

    public boolean isCanShowAD() {
        return isCanShowAD;
    }

    public void setCanShowAD(boolean isCanShowAD) {
        this.isCanShowAD = isCanShowAD;
    }

    public Integer getCreateType() {
        return createType == null ? 0 : createType;
    }
    
    public void setCreateType(Integer createType) {
        this.createType = createType;
    }

    public Integer getIsRead() {
        return isRead == null ? 0 : isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
