/*
 * Builds the session for the account tables, the same way for each of the three DAO types. It
 * clones that DAO's DaoConfig from the map and gives the clone an identity scope of the requested
 * type. It then builds the DAO on the clone and registers the DAO under its entity class, so
 * session-level calls can find it. The getters and the public final fields hand out the same three
 * instances.
 */
package com.cylerix.core.dao;

import com.cylerix.core.dao.model.AccountHelpInfo;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.dao.model.AccountSetting;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 账号相关库
 */
public class DaoSessionSys extends org.greenrobot.greendao.AbstractDaoSession {

    public final DaoConfig accountInfoScope;
    public final DaoConfig accountHelpInfoScope;
    public final DaoConfig accountSettingScope;


    public final AccountInfoDao accountInfoDao;

    public final AccountHelpInfoDao accountHelpInfoDao;

    public final AccountSettingDao accountSettingDao;


    public DaoSessionSys(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope private to this session. A map with no entry for the
        // DAO class makes get return null, and the clone call then throws.
        accountInfoScope = daoConfigMap.get(AccountInfoDao.class).clone();
        accountInfoScope.initIdentityScope(type);

        accountHelpInfoScope = daoConfigMap.get(AccountHelpInfoDao.class).clone();
        accountHelpInfoScope.initIdentityScope(type);

        accountSettingScope = daoConfigMap.get(AccountSettingDao.class).clone();
        accountSettingScope.initIdentityScope(type);


        // The DAOs are built only after every scope is initialized, because each DAO takes its
        // identity scope from its config when it is constructed.
        accountInfoDao = new AccountInfoDao(accountInfoScope, this);

        accountHelpInfoDao = new AccountHelpInfoDao(accountHelpInfoScope, this);

        accountSettingDao = new AccountSettingDao(accountSettingScope, this);

        registerDao(AccountInfo.class, accountInfoDao);

        registerDao(AccountHelpInfo.class, accountHelpInfoDao);

        registerDao(AccountSetting.class, accountSettingDao);
    }

    /**
     * Only delegates to the base class; it is declared public here so code outside the session can
     * register more DAOs.
     */
    @Override
    public <T> void registerDao(Class<T> entityClass, org.greenrobot.greendao.AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

    public AccountHelpInfoDao getAccountHelpInfoDao() {
        return accountHelpInfoDao;
    }

    public AccountSettingDao getAccountSettingDao() {
        return accountSettingDao;
    }
}
