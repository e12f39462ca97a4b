/*
 * Key/value setting row linked to an account through userId; AccountInfo.getAccountSettingList
 * fetches these rows by that value.
 */
package com.cylerix.core.dao.model;

public class AccountSetting {
    private Long id;
    /**
     * 设置key值
     */
    private String itemKey;
    private Long userId;
    /**
     * 设置值
     */
    private String itemValue;


    /**
     * Returns 0 for a null userId while getId returns null unchanged, so a missing owner and owner
     * 0 look the same through this getter.
     */
    public Long getUserId() {
        return this.userId == null ? 0 : this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    /**
     * Sets only id; key, value and owner stay null.
     */
    public AccountSetting(Long id) {
        this.id = id;
    }

    public AccountSetting(Long id, String itemKey, Long userId, String itemValue) {
        this.id = id;
        this.itemKey = itemKey;
        this.userId = userId;
        this.itemValue = itemValue;
    }

    public AccountSetting() {
    }
}
