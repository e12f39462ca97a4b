/*
 * Holds one set of the five music DAOs bound to a shared database and an identity scope type. The
 * constructor clones each DAO config from the master's map so this session's entity caches stay
 * separate from other sessions. It then initializes the chosen scope on each clone, builds the
 * DAOs on those clones and registers each DAO under its entity class so the base session can route
 * generic entity calls. clearIdentityScopes empties all five caches together.
 */
package com.cylerix.core.dao;

import com.cylerix.core.dao.model.CollectMusicInfo;
import com.cylerix.core.dao.model.DownLoadMusicInfo;
import com.cylerix.core.dao.model.DownLoadSoundInfo;
import com.cylerix.core.dao.model.ExtractMusicInfo;
import com.cylerix.core.dao.model.SDMusicInfo;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionMusic extends AbstractDaoSession {

    /**
     * Cloned per session; the DAOs below get their identity scopes from these configs.
     */
    public final DaoConfig downLoadMusicInfoDaoConfig;
    public final DaoConfig collectMusicInfoDaoConfig;
    public final DaoConfig sdMusicInfoDaoConfig;
    public final DaoConfig downLoadSoundInfoDaoConfig;
    public final DaoConfig extractMusicInfoDaoConfig;

    public final DownLoadMusicInfoDao downLoadMusicInfoDao;
    public final CollectMusicInfoDao collectMusicInfoDao;
    public final SDMusicInfoDao sdMusicInfoDao;
    public final DownLoadSoundInfoDao downLoadSoundInfoDao;
    public final ExtractMusicInfoDao extractMusicInfoDao;

    public DaoSessionMusic(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each DAO class must be present in daoConfigMap, which DaoMasterMusic fills by
        // registering all five; for a missing class get returns null and the clone call throws.
        downLoadMusicInfoDaoConfig = daoConfigMap.get(DownLoadMusicInfoDao.class).clone();
        // Set up before the DAO below is built from this config, since the DAO picks up the
        // config's identity scope when it is constructed.
        downLoadMusicInfoDaoConfig.initIdentityScope(type);

        collectMusicInfoDaoConfig = daoConfigMap.get(CollectMusicInfoDao.class).clone();
        collectMusicInfoDaoConfig.initIdentityScope(type);

        sdMusicInfoDaoConfig = daoConfigMap.get(SDMusicInfoDao.class).clone();
        sdMusicInfoDaoConfig.initIdentityScope(type);

        downLoadSoundInfoDaoConfig = daoConfigMap.get(DownLoadSoundInfoDao.class).clone();
        downLoadSoundInfoDaoConfig.initIdentityScope(type);

        extractMusicInfoDaoConfig = daoConfigMap.get(ExtractMusicInfoDao.class).clone();
        extractMusicInfoDaoConfig.initIdentityScope(type);

        downLoadMusicInfoDao = new DownLoadMusicInfoDao(downLoadMusicInfoDaoConfig, this);
        collectMusicInfoDao = new CollectMusicInfoDao(collectMusicInfoDaoConfig, this);
        sdMusicInfoDao = new SDMusicInfoDao(sdMusicInfoDaoConfig, this);
        downLoadSoundInfoDao = new DownLoadSoundInfoDao(downLoadSoundInfoDaoConfig, this);
        extractMusicInfoDao = new ExtractMusicInfoDao(extractMusicInfoDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic insert, update, delete
        // and load calls find the right DAO from the entity's class.
        registerDao(DownLoadMusicInfo.class, downLoadMusicInfoDao);
        registerDao(CollectMusicInfo.class, collectMusicInfoDao);
        registerDao(SDMusicInfo.class, sdMusicInfoDao);
        registerDao(DownLoadSoundInfo.class, downLoadSoundInfoDao);
        registerDao(ExtractMusicInfo.class, extractMusicInfoDao);
    }

    @Override
    public <T> void registerDao(Class<T> entityClass, org.greenrobot.greendao.AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    /**
     * Empties the cached entities of all five DAOs so later loads read fresh rows; the database
     * itself is left untouched.
     */
    public void clearIdentityScopes() {
        downLoadMusicInfoDaoConfig.clearIdentityScope();
        collectMusicInfoDaoConfig.clearIdentityScope();
        sdMusicInfoDaoConfig.clearIdentityScope();
        downLoadSoundInfoDaoConfig.clearIdentityScope();
        extractMusicInfoDaoConfig.clearIdentityScope();
    }

    public DownLoadMusicInfoDao getDownLoadMusicInfoDao() {
        return downLoadMusicInfoDao;
    }

    public CollectMusicInfoDao getCollectMusicInfoDao() {
        return collectMusicInfoDao;
    }

    public SDMusicInfoDao getSDMusicInfoDao() {
        return sdMusicInfoDao;
    }

    public DownLoadSoundInfoDao getDownLoadSoundInfoDao() {
        return downLoadSoundInfoDao;
    }

    public ExtractMusicInfoDao getExtractMusicInfoDao() {
        return extractMusicInfoDao;
    }
}
