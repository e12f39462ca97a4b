package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class MyMaterialInfo {
    @Id
    private Long index;           //自增id
    private Long fileGroupId;        //文件组ID
    private String path;           //文件路径
    private Boolean isDel;          //已删除
    private Long createTime; //创建时间

    @Generated(hash = 1048122171)
    public MyMaterialInfo() {
    }

    public Long getCreateTime() {
        return createTime == null ? 0 : createTime;
    }

    public Long getFileGroupId() {
        return fileGroupId == null ? 0 : fileGroupId;
    }

    public Long getIndex() {
        return index;
    }

    public Boolean getIsDel() {
        return isDel == null ? false : isDel;
    }

    public String getPath() {
        return path;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFileGroupId(Long fileGroupId) {
        this.fileGroupId = fileGroupId;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Generated(hash = 1424762620)
    public MyMaterialInfo(Long index) {
        this.index = index;
    }

    @Generated(hash = 1286253551)
    public MyMaterialInfo(Long index, Long fileGroupId, String path, Boolean isDel, Long createTime) {
        this.index = index;
        this.fileGroupId = fileGroupId;
        this.path = path;
        this.isDel = isDel;
        this.createTime = createTime;
    }
}
