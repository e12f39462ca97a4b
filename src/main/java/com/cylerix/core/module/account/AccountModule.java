/*
 * Keeps the signed-in account as an AccountInfo row plus its AccountHelpInfo row holding the
 * session key, both stored with greenDAO in DbModule's system database. The current account is the
 * helper row flagged IsLastLogin = 1. reloadAccountInfo loads that account into the cached
 * accountInfo field, and the dirty flag forces a reload after any write. Getters go through
 * getAccountInfo, so a read may hit the database.
 */
package com.cylerix.core.module.account;

import android.text.TextUtils;

import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.dao.AccountHelpInfoDao;
import com.cylerix.core.dao.AccountInfoDao;
import com.cylerix.core.dao.DaoSessionSys;
import com.cylerix.core.dao.model.AccountHelpInfo;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.ConfigUserMng;

import java.util.List;

import app.share.SafeParser;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

import org.acra.ACRA;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 账号信息
 */
public class AccountModule extends CoreServiceModule {
    /**
     * Set after writes so the next getAccountInfo reloads from the database instead of returning
     * the cached object.
     */
    public boolean dirty = false;
    /**
     * Cached current account; null when no helper row is flagged as last login.
     */
    public AccountInfo accountInfo = null;

    /**
     * Merges the server init reply into the stored account; a null reply or one without user does
     * nothing.
     */
    public void applyInitEntities(InitEntities initEntities) {
        if (initEntities != null && initEntities.user != null) {
            AccountInfo accountInfo = getAccountInfo();
            AccountHelpInfo accountHelper = null;
            if (accountInfo == null) {
                accountInfo = new AccountInfo();
            } else {
                accountHelper = accountInfo.getAccountHelpInfo();
            }

            // Resets every stored helper row to not-last-login with no session key, so once the
            // row below is written only it matches the IsLastLogin = 1 query. It also sets dirty,
            // which stays set, so the next read reloads the rows written here.
            clearLoginSessions(initEntities.user.id);

            accountInfo.setUserId(initEntities.user.id);

            // Without wealth data only isVip and service time change; expiry times and counters
            // keep what the existing row held, or their defaults for a new one.
            if (initEntities.userWealth != null) {
                accountInfo.setIsVip(initEntities.userWealth.isVip);
                accountInfo.setVipExpireTime(initEntities.userWealth.vipExpireTime);
                accountInfo.setVipLeftSecond(initEntities.userWealth.vipLeftSecond);
                accountInfo.setSubscriptionStatus(initEntities.userWealth.subscriptionStatus);
                accountInfo.setSoundTextCount(initEntities.userWealth.soundTextCount);
                accountInfo.setServiceTime(SafeParser.toInt(initEntities.user.syncTime));
                accountInfo.setIsLowVip(initEntities.userWealth.isLowVip);
                accountInfo.setLowVipExpireTime(initEntities.userWealth.lowVipExpireTime);
                accountInfo.setLowVipLeftSecond(initEntities.userWealth.lowVipLeftSecond);
            } else {
                accountInfo.setIsVip(0);
                accountInfo.setServiceTime(SafeParser.toInt(initEntities.user.syncTime));
            }

            if (null == accountHelper) {
                accountHelper = new AccountHelpInfo();
            }
            // An empty token is still stored; it only triggers an analytics event.
            if(TextUtils.isEmpty(initEntities.token)) {
                FirebaseAnalyticsHelper.onEvent(getContext(), "init_success_token_null");
            }
            accountHelper.setUserId(initEntities.user.id);
            accountHelper.setSessionKey(initEntities.token);
            accountHelper.setIRegType(initEntities.user.accountType);
            accountHelper.setIsLastLogin(1);
            accountInfo.setAccountHelpInfo(accountHelper);

            this.accountInfo = accountInfo;
            try {
                // Checking getAccountHelpInfoDao first means getAccountInfoDao, which has no null
                // check of its own, is reached only when the system session exists.
                if (getAccountHelpInfoDao() != null && getAccountInfoDao() != null) {
                    getAccountHelpInfoDao().insertOrReplace(accountHelper);
                    getAccountInfoDao().insertOrReplace(accountInfo);
                }
            } catch (Exception e) {
                UiLogger.logError(e.getMessage());
                // Clearing dirty after a failed write keeps the in-memory accountInfo set above,
                // instead of reloading from rows that were not written.
                dirty = false;
            }
        }
    }

    /**
     * Start-up of the account (StartupPresenter.initCore): reads the stored account, and asks the
     * server's init for one when none is stored or force is 1.
     */
    public void initialize(int force) {
        reloadAccountInfo();
        if (force == 1 || getAccountInfo() == null) {
            ConfigService.getInstance().getToolsModule().initializeDefault();
        }
    }

    /**
     * Reloads only when there is no cached account or dirty is set; otherwise it just clears
     * dirty.
     */
    public final void reloadAccountInfo() {
        try {
            if (accountInfo == null || dirty) {
                AccountHelpInfo currentAccountHelper = getCurrentAccountHelpInfo();

                // Without a flagged helper row the account counts as logged out and the cache is
                // cleared.
                if (currentAccountHelper != null && currentAccountHelper.getIsLastLogin() > 0) {
                    long userId = currentAccountHelper.getUserId();
                    // A zero user id leaves the cache as it was.
                    if (userId != 0) {
                        accountInfo = getAccountInfoDao().load(userId);
                    }
                } else {
                    accountInfo = null;
                }
            }
            dirty = false;
        } catch (Throwable e) {
            UiLogger.logError(e.getMessage());
        }
    }

    /**
     * Returns the helper row's session key, or an empty string, never null, when there is no
     * account, helper or key.
     */
    public String getSessionKey2() {
        if (getAccountInfo() != null
                && getAccountInfo().getAccountHelpInfo() != null) {
            if (TextUtils.isEmpty(getAccountInfo().getAccountHelpInfo().getSessionKey())) {
                return "";
            }
            return getAccountInfo().getAccountHelpInfo().getSessionKey();
        }
        return "";
    }

    public String getToken() {
        return getSessionKey2();
    }

    public boolean isVip() {
        return isVipActive(true);
    }

    /**
     * A full VIP counts while its expiry is not before the server sync time, so isVip 1 with
     * expiry 1000 and service time 1000 is active. The low tier is checked only when includeLowVip
     * is true and needs its expiry strictly after that time: low expiry 1000 with service time
     * 1000 is not active.
     */
    public boolean isVipActive(boolean includeLowVip) {
        boolean isValidVip = false;
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null)
            return false;

        if (0 == accountInfo.getIsVip() || accountInfo.getVipExpireTime() < accountInfo.getServiceTime()) {
            isValidVip = false;
        } else {
            isValidVip = true;
        }

        if (isValidVip) {
            return true;
        }

        if (includeLowVip) {
            if (0 == accountInfo.getIsLowVip() || accountInfo.getLowVipExpireTime() <= accountInfo.getServiceTime()) {
                isValidVip = false;
            } else {
                isValidVip = true;
            }
        }

        return isValidVip;
    }

    /**
     * True only when the stored account type is 1; no account gives false.
     */
    public boolean isSpecialAccount() {
        boolean result = false;
        AccountInfo info = getAccountInfo();
        if (info == null)
            return false;
        result = 1 == info.getAccountType();

        return result;
    }

    public boolean hasVipPrivilege() {
        return hasVipPrivilegeWithOption(true);
    }

    /**
     * The all-functions-free switch from ToolsModule grants the privilege before any account
     * check.
     */
    public boolean hasVipPrivilegeWithOption(boolean hasLowVip) {
        if (ConfigService.getInstance().getToolsModule().isAllFuncFree())
            return true;
        boolean result = isVipActive(hasLowVip);
        return result;
    }

    /**
     * Sets the small, big and original head image to the same URL and persists at once; an empty
     * URL or no account changes nothing.
     */
    public void updateHeadImgUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        AccountInfo info = getAccountInfo();
        if (info == null)
            return;
        info.setSmallHeadImgUrl(url);
        info.setBigHeadImgUrl(url);
        info.setOrgHeadImgUrl(url);
        getAccountInfoDao().insertOrReplace(info);
        dirty = true;
    }

    public void updateNickName(String nickName) {
        if (TextUtils.isEmpty(nickName))
            return;
        AccountInfo info = getAccountInfo();
        if (info == null)
            return;
        info.setNickName(nickName);
        getAccountInfoDao().insertOrReplace(info);
        dirty = true;
    }

    public void updateAccountType(int accountType) {
        AccountInfo info = getAccountInfo();
        if (info == null)
            return;
        info.setAccountType(accountType);
        getAccountInfoDao().insertOrReplace(info);
        dirty = true;
    }

    /**
     * Stores the value only when it equals the current bind email; any other value, an empty one
     * or no account leaves the row as is.
     */
    public void updatePendingEmail(String pendingEmail) {
        if (TextUtils.isEmpty(pendingEmail)) {
            return;
        }

        AccountInfo info = getAccountInfo();
        if (info == null || !pendingEmail.equals(info.getBindEmail())) {
            return;
        }

        info.setPendingEmail(pendingEmail);
        getAccountInfoDao().insertOrReplace(info);
        dirty = true;
    }

    public void bindEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }

        AccountInfo info = getAccountInfo();
        if (info == null) {
            return;
        }

        info.setPendingEmail(email);
        info.setBindEmail(email);
        getAccountInfoDao().insertOrReplace(info);
        dirty = true;
    }

    /**
     * Arguments are positional ints copied field by field; templateCount is set only here, not by
     * applyInitEntities.
     */
    public void updateVipInfo(int isVip, int vipExpireTime, int vipLeftSecond, int subscriptionStatus, int soundTextCount, int templateCount, int isLowVip, int lowVipExpireTime, int lowVipLeftSecond) {
        AccountInfo info = getAccountInfo();
        if (info == null)
            return;
        info.setIsVip(isVip);
        info.setVipExpireTime(vipExpireTime);
        info.setVipLeftSecond(vipLeftSecond);
        info.setSubscriptionStatus(subscriptionStatus);
        info.setSoundTextCount(soundTextCount);
        info.setTemplateCount(templateCount);

        info.setIsLowVip(isLowVip);
        info.setLowVipExpireTime(lowVipExpireTime);
        info.setLowVipLeftSecond(lowVipLeftSecond);
        accountInfo = info;
        dirty = true;
        getAccountInfoDao().insertOrReplace(info);
    }

    public int getTemplateCount() {
        AccountInfo info = getAccountInfo();
        if (info == null) {
            return 0;
        }
        return info.getTemplateCount();
    }

    /**
     * Clears the session flags of every stored helper row; the next read then finds no flagged row
     * and returns no account.
     */
    public void logout() {
        clearLoginSessions(null);
    }

    public void clearLoginSessions(Long userId) {
        // Cleared first, even when the DAO is missing and the method returns early.
        ConfigUserMng.clearInstance();

        AccountHelpInfoDao accountHelpDao = getAccountHelpInfoDao();
        if (accountHelpDao == null)
            return;
        List<AccountHelpInfo> infoList = accountHelpDao.loadAll();
        if (infoList != null) {
            for (AccountHelpInfo info : infoList) {
                info.setIsLastLogin(0);
                info.setSessionKey(null);
                // Each row is written back in its own transaction.
                accountHelpDao.insertOrReplaceInTx(info);
            }
            dirty = true;
        }
    }

    /**
     * A missing system session is reported to ACRA and gives null; callers check for that.
     */
    public final AccountHelpInfoDao getAccountHelpInfoDao() {
        DaoSessionSys daoSessionSys = getCoreService().getDbModule().getSysDaoSession();
        if (daoSessionSys == null) {
            ACRA.getErrorReporter().handleException(new Exception("AccountHelpInfoDao daoSessionSys = null"), StartupFlags.initialized);
            return null;
        }
        return daoSessionSys.getAccountHelpInfoDao();
    }

    public final AccountInfoDao getAccountInfoDao() {
        return getCoreService().getDbModule().getSysDaoSession().getAccountInfoDao();
    }

    /**
     * greenDAO's unique() gives null when no row has IsLastLogin = 1 and fails when several do,
     * which is why applyInitEntities clears all flags before setting one.
     */
    public final AccountHelpInfo getCurrentAccountHelpInfo() {
        WhereCondition criteria = AccountHelpInfoDao.Properties.IsLastLogin.eq(1);
        AccountHelpInfoDao helpinfoDao = getAccountHelpInfoDao();
        if (helpinfoDao == null) {
            UiLogger.logError("AccountModule getCurrAccountHelper accountHelpInfoDao = null");
            return null;
        }

        if (helpinfoDao.getDatabase() == null) {
            UiLogger.logError("AccountModule AccountHelperDatabase = null");
            return null;
        }

        QueryBuilder<AccountHelpInfo> query = helpinfoDao.queryBuilder();
        query.where(criteria);

        return query.build().unique();
    }

    public AccountInfo getAccountInfo() {
        reloadAccountInfo();
        return accountInfo;
    }

    /**
     * Reads the id from the linked helper row, not from AccountInfo itself, and gives 0 when
     * either is missing.
     */
    public long getUserId() {
        reloadAccountInfo();
        long userID = 0;
        if (null != accountInfo) {
            AccountHelpInfo accountHelpInfo = accountInfo.getAccountHelpInfo();
            if (null != accountHelpInfo) {
                userID = accountHelpInfo.getUserId();
            }
        }

        return userID;
    }

    public int getSoundTextCount() {
        AccountInfo info = getAccountInfo();
        if (info == null) {
            return 0;
        }
        return info.getSoundTextCount();
    }
}
