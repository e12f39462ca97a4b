package com.cylerix.core.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ShoppingAddInfo {
    @Id
    private Long id;        //id
    private Integer type;  //类型
    private Integer sortId;    //分类id
    private Integer payStatus;  //是否收费
    private Long insertTime;        //数据插入时间

    @Generated(hash = 871174681)
    public ShoppingAddInfo() {
    }

    public Long getId() {
        return id;
    }

    public Long getInsertTime() {
        return insertTime == null ? 0 : insertTime;
    }

    public Integer getPayStatus() {
        return payStatus == null ? 0 : payStatus;
    }

    public Integer getSortId() {
        return sortId == null ? 0 : sortId;
    }

    public Integer getType() {
        return type == null ? 0 : type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInsertTime(Long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Generated(hash = 1249126873)
    public ShoppingAddInfo(Long id) {
        this.id = id;
    }

    @Generated(hash = 1328921376)
    public ShoppingAddInfo(Long id, Integer type, Integer sortId, Integer payStatus,
            Long insertTime) {
        this.id = id;
        this.type = type;
        this.sortId = sortId;
        this.payStatus = payStatus;
        this.insertTime = insertTime;
    }
}
