/*
 * Account record holding profile data, linked login ids and membership counters, plus two lazily
 * loaded relations reached through a DaoSessionSys. Every numeric getter except getUserId turns a
 * null field into 0, while getUserId and the string getters return what is stored. After
 * __setDaoSession attaches the entity, getAccountHelpInfo loads the AccountHelpInfo keyed by
 * userId and caches it until userId changes or resetAccountHelpInfo runs. getAccountSettingList
 * queries AccountSetting rows by userId once and keeps them until resetAccountSettingList. delete,
 * refresh and update forward to the session's AccountInfoDao and throw DaoException while
 * detached.
 */
package com.cylerix.core.dao.model;

import com.cylerix.core.dao.AccountInfoDao;
import com.cylerix.core.dao.DaoSessionSys;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 账号信息
 */
public class AccountInfo {
    /**
     * Key shared by both relations: getAccountHelpInfo loads the AccountHelpInfo with this value
     * as its primary key, and getAccountSettingList queries AccountSetting rows by it. Unlike the
     * other numeric getters here, getUserId returns null as is.
     */
    private Long userId;
    /**
     * get_id reports 0 when this is null, so a caller reading through the getter cannot tell an
     * unset value from a stored 0.
     */
    private Long _id;
    /**
     * pc端连接Id
     */
    private String pcLinkId;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 绑定手机
     */
    private String bindMobile;
    /**
     * 绑定邮箱
     */
    private String bindEmail;
    /**
     * 账号状态
     */
    private Long status;
    /**
     * 性别
     */
    private Integer sex;

    /**
     * 生日年
     */
    private Integer birthYear;
    /**
     * 生日月
     */
    private Integer birthMonth;
    /**
     * 生日日
     */
    private Integer birthDay;
    /**
     * 年龄
     */
    private Long age;
    /**
     * 国家
     */
    private String country;
    /**
     * 省份
     */
    private String province;
    /**
     * 城市
     */
    private String city;
    /**
     * 小头像
     */
    private String smallHeadImgUrl;
    /**
     * 大头像
     */
    private String bigHeadImgUrl;
    /**
     * 原头像
     */
    private String orgHeadImgUrl;
    /**
     * VKontakte账号
     */
    private String pcVKUid;
    /**
     * FBUserID账号
     */
    private String fBUserID;
    /**
     * Google账号
     */
    private String pcGoogleId;

    /**
     * 等待绑定邮箱没有确认的
     */
    private String PendingEmail;
    /**
     * py首字母
     */
    private String pyInitial;
    /**
     * 全拼
     */
    private String quanPin;
    /**
     * 账号类型
     */
    private Integer accountType;

    /**
     * getLastModifyTime returns 0 when this is unset.
     */
    private Long lastModifyTime;

    /**
     * A Long, unlike most flags here; getIIdentityFlag returns 0 when it is null.
     */
    private Long iIdentityFlag;

    /**
     * Membership fields are nullable Integers, so a missing value can be stored; each getter turns
     * null into 0, so getIsVip() on a fresh object returns 0.
     */
    private Integer isVip;
    private Integer vipExpireTime;
    private Integer serviceTime;
    private Integer vipLeftSecond;

    private Integer subscriptionStatus;
    private Integer soundTextCount;
    private Integer templateCount;

    /**
     * Second group mirroring the isVip trio, with the same null-to-0 getters.
     */
    private Integer isLowVip;
    private Integer lowVipExpireTime;
    private Integer lowVipLeftSecond;

    public Long getIIdentityFlag() {
        return this.iIdentityFlag == null ? 0 : this.iIdentityFlag;
    }

    public void setIIdentityFlag(Long iIdentityFlag) {
        this.iIdentityFlag = iIdentityFlag;
    }

    public Integer getSubscriptionStatus() {
        return this.subscriptionStatus == null ? 0 : this.subscriptionStatus;
    }

    public void setSubscriptionStatus(Integer subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public Integer getSoundTextCount() {
        return this.soundTextCount == null ? 0 : this.soundTextCount;
    }

    public void setSoundTextCount(Integer soundTextCount) {
        this.soundTextCount = soundTextCount;
    }

    public Integer getTemplateCount() {
        return this.templateCount == null ? 0 : this.templateCount;
    }

    public void setTemplateCount(Integer templateCount) {
        this.templateCount = templateCount;
    }

    public Integer getVipExpireTime() {
        return this.vipExpireTime == null ? 0 : this.vipExpireTime;
    }

    public void setVipExpireTime(Integer vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }

    public Integer getServiceTime() {
        return this.serviceTime == null ? 0 : this.serviceTime;
    }

    public void setServiceTime(Integer serviceTime) {
        this.serviceTime = serviceTime;
    }

    public Integer getVipLeftSecond() {
        return this.vipLeftSecond == null ? 0 : this.vipLeftSecond;
    }

    public void setVipLeftSecond(Integer vipLeftSecond) {
        this.vipLeftSecond = vipLeftSecond;
    }

    public Long getLastModifyTime() {
        return this.lastModifyTime == null ? 0 : this.lastModifyTime;
    }

    public void setLastModifyTime(Long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Integer getAccountType() {
        return this.accountType == null ? 0 : this.accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    public String getPyInitial() {
        return pyInitial;
    }

    public void setPyInitial(String pyInitial) {
        this.pyInitial = pyInitial;
    }

    public String getPendingEmail() {
        return PendingEmail;
    }

    public void setPendingEmail(String pendingEmail) {
        PendingEmail = pendingEmail;
    }

    public String getPcGoogleId() {
        return pcGoogleId;
    }

    public void setPcGoogleId(String pcGoogleId) {
        this.pcGoogleId = pcGoogleId;
    }

    public String getFBUserID() {
        return fBUserID;
    }

    public void setFBUserID(String fBUserID) {
        this.fBUserID = fBUserID;
    }

    public String getPcVKUid() {
        return pcVKUid;
    }

    public void setPcVKUid(String pcVKUid) {
        this.pcVKUid = pcVKUid;
    }

    public String getOrgHeadImgUrl() {
        return orgHeadImgUrl;
    }

    public void setOrgHeadImgUrl(String orgHeadImgUrl) {
        this.orgHeadImgUrl = orgHeadImgUrl;
    }

    public String getBigHeadImgUrl() {
        return bigHeadImgUrl;
    }

    public void setBigHeadImgUrl(String bigHeadImgUrl) {
        this.bigHeadImgUrl = bigHeadImgUrl;
    }

    public String getSmallHeadImgUrl() {
        return smallHeadImgUrl;
    }

    public void setSmallHeadImgUrl(String smallHeadImgUrl) {
        this.smallHeadImgUrl = smallHeadImgUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Long getAge() {
        return this.age == null ? 0 : this.age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Integer getBirthDay() {
        return this.birthDay == null ? 0 : this.birthDay;
    }

    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    public Integer getBirthMonth() {
        return this.birthMonth == null ? 0 : this.birthMonth;
    }

    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    public Integer getBirthYear() {
        return this.birthYear == null ? 0 : this.birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public Integer getSex() {
        return this.sex == null ? 0 : this.sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Long getStatus() {
        return this.status == null ? 0 : this.status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPcLinkId() {
        return pcLinkId;
    }

    public void setPcLinkId(String pcLinkId) {
        this.pcLinkId = pcLinkId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long get_id() {
        return this._id == null ? 0 : this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Sets only userId, which is enough for the relation getters to know which rows to load once a
     * session is attached.
     */
    public AccountInfo(Long userId) {
        this.userId = userId;
    }

    /**
     * Arguments are assigned strictly by position in field declaration order, so the second is _id
     * and the twenty-second is PendingEmail. Swapping two arguments of the same type compiles but
     * stores values in the wrong fields. Nulls are kept as given.
     */
    public AccountInfo(Long userId, Long _id, String pcLinkId, String nickName, String bindMobile, String bindEmail, Long status, Integer sex, Integer birthYear,
                       Integer birthMonth, Integer birthDay, Long age, String country, String province, String city, String smallHeadImgUrl, String bigHeadImgUrl,
                       String orgHeadImgUrl, String pcVKUid, String fBUserID, String pcGoogleId, String PendingEmail, String pyInitial, String quanPin, Integer accountType,
                       Long lastModifyTime, Long iIdentityFlag, Integer isVip, Integer vipExpireTime, Integer serviceTime, Integer vipLeftSecond, Integer subscriptionStatus,
                       Integer soundTextCount, Integer templateCount, Integer isLowVip, Integer lowVipExpireTime, Integer lowVipLeftSecond) {
        this.userId = userId;
        this._id = _id;
        this.pcLinkId = pcLinkId;
        this.nickName = nickName;
        this.bindMobile = bindMobile;
        this.bindEmail = bindEmail;
        this.status = status;
        this.sex = sex;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.age = age;
        this.country = country;
        this.province = province;
        this.city = city;
        this.smallHeadImgUrl = smallHeadImgUrl;
        this.bigHeadImgUrl = bigHeadImgUrl;
        this.orgHeadImgUrl = orgHeadImgUrl;
        this.pcVKUid = pcVKUid;
        this.fBUserID = fBUserID;
        this.pcGoogleId = pcGoogleId;
        this.PendingEmail = PendingEmail;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
        this.accountType = accountType;
        this.lastModifyTime = lastModifyTime;
        this.iIdentityFlag = iIdentityFlag;
        this.isVip = isVip;
        this.vipExpireTime = vipExpireTime;
        this.serviceTime = serviceTime;
        this.vipLeftSecond = vipLeftSecond;
        this.subscriptionStatus = subscriptionStatus;
        this.soundTextCount = soundTextCount;
        this.templateCount = templateCount;
        this.isLowVip = isLowVip;
        this.lowVipExpireTime = lowVipExpireTime;
        this.lowVipLeftSecond = lowVipLeftSecond;
    }

    /**
     * Leaves every field null and the entity detached until __setDaoSession is called.
     */
    public AccountInfo() {
    }


    public Integer getIsLowVip() {
        return this.isLowVip == null ? 0 : this.isLowVip;
    }

    public void setIsLowVip(Integer isLowVip) {
        this.isLowVip = isLowVip;
    }

    public Integer getLowVipExpireTime() {
        return this.lowVipExpireTime == null ? 0 : this.lowVipExpireTime;
    }

    public void setLowVipExpireTime(Integer lowVipExpireTime) {
        this.lowVipExpireTime = lowVipExpireTime;
    }

    public Integer getLowVipLeftSecond() {
        return this.lowVipLeftSecond == null ? 0 : this.lowVipLeftSecond;
    }

    public void setLowVipLeftSecond(Integer lowVipLeftSecond) {
        this.lowVipLeftSecond = lowVipLeftSecond;
    }

    public Integer getIsVip() {
        return this.isVip == null ? 0 : this.isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    /** To-one relationship, resolved on first access. */
    private transient Long accountHelpInfo__resolvedKey;

    /** To-many relationship, resolved on first access (and after reset). */
    private List<AccountSetting> accountSettingList;

    /**
     * Used to resolve relations
     */
    private transient DaoSessionSys daoSession;

    /**
     * Used for active entity operations.
     */
    private transient AccountInfoDao myDao;

    /**
     * Cached result of getAccountHelpInfo, valid only while accountHelpInfo__resolvedKey equals
     * the current userId.
     */
    private AccountHelpInfo accountHelpInfo;

    /** Throws if this entity is not attached to a DAO. */
    private void __throwIfDetached() {
        // Attachment is judged by myDao alone, which __setDaoSession sets and clears together with
        // daoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * To-one relationship, returned entity is cached.
     */
    public AccountHelpInfo getAccountHelpInfo() {
        // Reads userId once so the comparison, the load and the stored key all use the same value
        // even if userId changes meanwhile.
        Long __key = this.userId;
        // Reloads when nothing has been resolved yet or userId has changed since the last load.
        // For example, after setUserId(7) on an entity resolved for 5, the keys differ and the
        // helper for 7 is loaded. While userId is null this test is always true, so every call
        // goes back to the session.
        if (accountHelpInfo__resolvedKey == null
                || !accountHelpInfo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load runs outside the lock, so two threads can both load; the one that stores
            // last wins.
            AccountHelpInfo accountHelpInfoNew = daoSession.getAccountHelpInfoDao().load(__key);
            // Object and key are written together under the same lock that setAccountHelpInfo and
            // resetAccountHelpInfo use.
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
                accountHelpInfo__resolvedKey = __key;
            }
        }
        // Returns the cached object, which is null after setAccountHelpInfo was given null.
        return accountHelpInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            // Also rewrites userId from the given object, so passing null clears userId. Passing a
            // helper with userId 42 sets both userId and the resolved key to 42, so the next
            // getAccountHelpInfo returns that helper without touching the session.
            userId = accountHelpInfo == null ? null : accountHelpInfo.getUserId();
            accountHelpInfo__resolvedKey = userId;
        }
    }

    /**
     * Resets the to-one relationship, making the next get call resolve it again.
     */
    public synchronized void resetAccountHelpInfo() {
        // Only the key is cleared; the old object stays in the field until the next get replaces
        // it, and that get needs an attached session.
        accountHelpInfo__resolvedKey = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<AccountSetting> getAccountSettingList() {
        // Unlike the to-one getter, this cache ignores userId changes: the list stays until
        // resetAccountSettingList sets it back to null.
        if (accountSettingList == null) {
            __throwIfDetached();
            List<AccountSetting> accountSettingListNew = daoSession.getAccountSettingDao()
                    .queryByUserId(userId);
            synchronized (this) {
                // The second check keeps a list that another thread stored first, so every caller
                // after that gets the same list object.
                if (accountSettingList == null) {
                    accountSettingList = accountSettingListNew;
                }
            }
        }
        // Returns the field itself, so callers share one list with this entity and with each other
        // until reset.
        return accountSettingList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetAccountSettingList() {
        // Clearing under the lock pairs with the locked check in getAccountSettingList, so the
        // next call queries again.
        accountSettingList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionSys daoSession) {
        // Passing null detaches the entity: myDao becomes null, so delete, refresh, update and any
        // uncached relation load throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAccountInfoDao() : null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Same detachment check as __throwIfDetached, written inline.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
