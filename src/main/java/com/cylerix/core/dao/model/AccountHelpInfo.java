/*
 * Small account-credential record keyed by userId, holding a session key, account name, password,
 * last-login flag and registration type; AccountInfo loads it by its own userId.
 */
package com.cylerix.core.dao.model;

public class AccountHelpInfo {

    private Long userId;
    private String sessionKey;
    private String accountName;
    private String userPwd;
    private Integer isLastLogin;
    private Integer iRegType;

    /**
     * Returns 0 when the registration type was never set, so callers get a number even for records
     * stored without one; getIsLastLogin follows the same null-to-0 rule.
     */
    public Integer getIRegType() {
        return this.iRegType == null ? 0 : this.iRegType;
    }

    public void setIRegType(Integer iRegType) {
        this.iRegType = iRegType;
    }

    public Integer getIsLastLogin() {
        return this.isLastLogin == null ? 0 : this.isLastLogin;
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }


    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Sets only the key; every other field stays null, so the string getters return null and the
     * two integer getters return 0.
     */
    public AccountHelpInfo(Long userId) {
        this.userId = userId;
    }

    public AccountHelpInfo(Long userId, String sessionKey, String accountName, String userPwd, Integer isLastLogin, Integer iRegType) {
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.isLastLogin = isLastLogin;
        this.iRegType = iRegType;
    }

    public AccountHelpInfo() {
    }


}
