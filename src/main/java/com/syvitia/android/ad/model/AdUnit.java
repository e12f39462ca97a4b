/*
 * An ad unit made of a code string, an integer key and a sort position, set through the
 * three-argument constructor or the setters.
 */
package com.syvitia.android.ad.model;

import android.text.TextUtils;

/**
 * 自有广告返回
 */
public class AdUnit {
    private String code;
    private int key;
    private int sort;

    /**
     * Returns true only when the given code is non-empty and equal to this unit's code. A null or
     * empty argument gives false even if this unit's code is also empty, and a null stored code
     * gives false too.
     */
    public boolean equalCode (String code) {
        if (!TextUtils.isEmpty(code) && code.equals(this.code)) {
            return true;
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public int getKey() {
        return key;
    }

    public int getSort() {
        return sort;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public AdUnit(){
    }

    public AdUnit(int key, String code, int sort){
        this.key = key;
        this.code = code;
        this.sort = sort;
    }
}
