/*
 * Builds the session for the video tables, the same way for each of sixteen entity types. For each
 * type it clones that DAO's DaoConfig from the passed map, initializes an identity scope of the
 * given type on the clone, constructs the DAO on it, and registers the DAO under its entity class.
 * The constructor runs in three passes: scopes, then DAOs, then registration. That order matters,
 * because each DAO reads its identity scope from its config when it is built. clearIdentityScopes
 * empties the caches of all sixteen scopes at once, and the getters return DAOs that were created
 * once in the constructor.
 */
package com.cylerix.core.dao;

import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.dao.model.EffectDBInfo;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.dao.model.FileGroupInfo;
import com.cylerix.core.dao.model.FilterDBInfo;
import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.dao.model.MyMaterialInfo;
import com.cylerix.core.dao.model.RecordDBInfo;
import com.cylerix.core.dao.model.ShoppingAddInfo;
import com.cylerix.core.dao.model.StickerDBInfo;
import com.cylerix.core.dao.model.TemplateCache;
import com.cylerix.core.dao.model.TemplateInfo;
import com.cylerix.core.dao.model.TextFontDBInfo;
import com.cylerix.core.dao.model.TextFontNewDBInfo;
import com.cylerix.core.dao.model.TextStyleDBInfo;
import com.cylerix.core.dao.model.TransitionDBInfo;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DaoConfig per entity type and one DAO bound to each config. Each config is a private
 * clone that carries this session's identity scope.
 */
public class DaoSessionVideo extends org.greenrobot.greendao.AbstractDaoSession {
    /**
     * Each scope field is kept after construction so that clearIdentityScopes can reach the cache
     * behind the matching DAO. A scope and its DAO always belong together, for example
     * stickerDBInfoScope with stickerDBInfoDao.
     */
    public final DaoConfig exportWorksInfoScope;
    public final DaoConfig stickerDBInfoScope;
    public final DaoConfig effectDBInfoScope;
    public final DaoConfig filterDBInfoScope;
    public final DaoConfig textStyleDBInfoScope;
    public final DaoConfig textFontDBInfoScope;
    public final DaoConfig textFontNewDBInfoScope;
    public final DaoConfig transitionDBInfoScope;
    public final DaoConfig shoppingAddInfoScope;
    public final DaoConfig backGroundDBInfoScope;
    public final DaoConfig templateInfoScope;
    public final DaoConfig templateCacheScope;
    public final DaoConfig materialDBInfoScope;
    public final DaoConfig fileGroupInfoScope;
    public final DaoConfig myMaterialInfoScope;
    public final DaoConfig recordDBInfoScope;


    /**
     * Each DAO field is set once in the constructor and never reassigned. The same instance is
     * returned by the matching getter and registered for the matching entity class.
     */
    public final ExportWorksInfoDao exportWorksInfoDao;

    public final StickerDBInfoDao stickerDBInfoDao;

    public final EffectDBInfoDao effectDBInfoDao;

    public final FilterDBInfoDao filterDBInfoDao;

    public final TextStyleDBInfoDao textStyleDBInfoDao;

    public final TextFontDBInfoDao textFontDBInfoDao;

    public final TextFontNewDBInfoDao textFontNewDBInfoDao;

    public final TransitionDBInfoDao transitionDBInfoDao;

    public final ShoppingAddInfoDao shoppingAddInfoDao;

    public final BackGroundDBInfoDao backGroundDBInfoDao;

    public final TemplateInfoDao templateInfoDao;

    public final TemplateCacheDao templateCacheDao;

    public final MaterialDBInfoDao materialDBInfoDao;

    public final FileGroupInfoDao fileGroupInfoDao;

    public final MyMaterialInfoDao myMaterialInfoDao;

    public final RecordDBInfoDao recordDBInfoDao;


    /**
     * The map must hold an entry for every one of the sixteen DAO classes read below. type decides
     * whether each clone gets a cache of loaded entities (IdentityScopeType.Session) or no cache
     * (IdentityScopeType.None).
     */
    public DaoSessionVideo(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db for session-wide work such as transactions.
        super(db);

        // Cloning leaves the map's config untouched, so another session built from the same map
        // gets its own identity scope. A missing entry makes get return null and clone throw
        // NullPointerException, which stops the constructor before any DAO exists.
        exportWorksInfoScope = daoConfigMap.get(ExportWorksInfoDao.class).clone();
        // This must run before the DAO on this config is built, because the DAO takes its identity
        // scope from the config when constructed. Initializing the scope later would leave that
        // DAO without the cache.
        exportWorksInfoScope.initIdentityScope(type);

        stickerDBInfoScope = daoConfigMap.get(StickerDBInfoDao.class).clone();
        stickerDBInfoScope.initIdentityScope(type);

        effectDBInfoScope = daoConfigMap.get(EffectDBInfoDao.class).clone();
        effectDBInfoScope.initIdentityScope(type);

        filterDBInfoScope = daoConfigMap.get(FilterDBInfoDao.class).clone();
        filterDBInfoScope.initIdentityScope(type);

        textStyleDBInfoScope = daoConfigMap.get(TextStyleDBInfoDao.class).clone();
        textStyleDBInfoScope.initIdentityScope(type);

        textFontDBInfoScope = daoConfigMap.get(TextFontDBInfoDao.class).clone();
        textFontDBInfoScope.initIdentityScope(type);

        textFontNewDBInfoScope = daoConfigMap.get(TextFontNewDBInfoDao.class).clone();
        textFontNewDBInfoScope.initIdentityScope(type);

        transitionDBInfoScope = daoConfigMap.get(TransitionDBInfoDao.class).clone();
        transitionDBInfoScope.initIdentityScope(type);

        shoppingAddInfoScope = daoConfigMap.get(ShoppingAddInfoDao.class).clone();
        shoppingAddInfoScope.initIdentityScope(type);

        backGroundDBInfoScope = daoConfigMap.get(BackGroundDBInfoDao.class).clone();
        backGroundDBInfoScope.initIdentityScope(type);

        templateInfoScope = daoConfigMap.get(TemplateInfoDao.class).clone();
        templateInfoScope.initIdentityScope(type);

        templateCacheScope = daoConfigMap.get(TemplateCacheDao.class).clone();
        templateCacheScope.initIdentityScope(type);

        materialDBInfoScope = daoConfigMap.get(MaterialDBInfoDao.class).clone();
        materialDBInfoScope.initIdentityScope(type);

        fileGroupInfoScope = daoConfigMap.get(FileGroupInfoDao.class).clone();
        fileGroupInfoScope.initIdentityScope(type);

        myMaterialInfoScope = daoConfigMap.get(MyMaterialInfoDao.class).clone();
        myMaterialInfoScope.initIdentityScope(type);

        // This is the sixteenth and last scope. A new entity type needs a scope here, a DAO and a
        // registration below, and a line in clearIdentityScopes.
        recordDBInfoScope = daoConfigMap.get(RecordDBInfoDao.class).clone();
        recordDBInfoScope.initIdentityScope(type);


        // Each DAO is bound to its own cloned config and has this session as its owner.
        exportWorksInfoDao = new ExportWorksInfoDao(exportWorksInfoScope, this);

        stickerDBInfoDao = new StickerDBInfoDao(stickerDBInfoScope, this);

        effectDBInfoDao = new EffectDBInfoDao(effectDBInfoScope, this);

        filterDBInfoDao = new FilterDBInfoDao(filterDBInfoScope, this);

        textStyleDBInfoDao = new TextStyleDBInfoDao(textStyleDBInfoScope, this);

        textFontDBInfoDao = new TextFontDBInfoDao(textFontDBInfoScope, this);

        textFontNewDBInfoDao = new TextFontNewDBInfoDao(textFontNewDBInfoScope, this);

        transitionDBInfoDao = new TransitionDBInfoDao(transitionDBInfoScope, this);

        shoppingAddInfoDao = new ShoppingAddInfoDao(shoppingAddInfoScope, this);

        backGroundDBInfoDao = new BackGroundDBInfoDao(backGroundDBInfoScope, this);

        templateInfoDao = new TemplateInfoDao(templateInfoScope, this);

        templateCacheDao = new TemplateCacheDao(templateCacheScope, this);

        materialDBInfoDao = new MaterialDBInfoDao(materialDBInfoScope, this);

        fileGroupInfoDao = new FileGroupInfoDao(fileGroupInfoScope, this);

        myMaterialInfoDao = new MyMaterialInfoDao(myMaterialInfoScope, this);

        recordDBInfoDao = new RecordDBInfoDao(recordDBInfoScope, this);


        // Registration maps each entity class to its DAO, so session-level calls such as
        // insert(entity) or load(Class, key) reach the right DAO.
        registerDao(ExportWorksInfo.class, exportWorksInfoDao);

        registerDao(StickerDBInfo.class, stickerDBInfoDao);

        registerDao(EffectDBInfo.class, effectDBInfoDao);

        registerDao(FilterDBInfo.class, filterDBInfoDao);

        registerDao(TextStyleDBInfo.class, textStyleDBInfoDao);

        registerDao(TextFontDBInfo.class, textFontDBInfoDao);

        registerDao(TextFontNewDBInfo.class, textFontNewDBInfoDao);

        registerDao(TransitionDBInfo.class, transitionDBInfoDao);

        registerDao(ShoppingAddInfo.class, shoppingAddInfoDao);

        registerDao(BackGroundDBInfo.class, backGroundDBInfoDao);

        registerDao(TemplateInfo.class, templateInfoDao);

        registerDao(TemplateCache.class, templateCacheDao);

        registerDao(MaterialDBInfo.class, materialDBInfoDao);

        registerDao(FileGroupInfo.class, fileGroupInfoDao);

        registerDao(MyMaterialInfo.class, myMaterialInfoDao);

        registerDao(RecordDBInfo.class, recordDBInfoDao);

    }

    /**
     * Delegates unchanged; the public modifier lets code outside the session register more DAOs.
     */
    @Override
    public <T> void registerDao(Class<T> entityClass, org.greenrobot.greendao.AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

    /**
     * Drops the cached entity instances from all sixteen scopes, so later loads build fresh
     * objects from the database instead of returning cached ones. Rows in the database and objects
     * already held by callers are left as they are.
     */
    public void clearIdentityScopes() {
        exportWorksInfoScope.clearIdentityScope();
        stickerDBInfoScope.clearIdentityScope();
        effectDBInfoScope.clearIdentityScope();
        filterDBInfoScope.clearIdentityScope();
        textStyleDBInfoScope.clearIdentityScope();
        textFontDBInfoScope.clearIdentityScope();
        textFontNewDBInfoScope.clearIdentityScope();
        transitionDBInfoScope.clearIdentityScope();
        shoppingAddInfoScope.clearIdentityScope();
        backGroundDBInfoScope.clearIdentityScope();
        templateInfoScope.clearIdentityScope();
        templateCacheScope.clearIdentityScope();
        materialDBInfoScope.clearIdentityScope();
        fileGroupInfoScope.clearIdentityScope();
        myMaterialInfoScope.clearIdentityScope();
        recordDBInfoScope.clearIdentityScope();
    }

    /**
     * Returns the instance built in the constructor; the same DAO can also be reached through the
     * public field.
     */
    public ExportWorksInfoDao getExportWorksInfoDao() {
        return exportWorksInfoDao;
    }

    public StickerDBInfoDao getStickerDBInfoDao() {
        return stickerDBInfoDao;
    }

    public EffectDBInfoDao getEffectDBInfoDao() {
        return effectDBInfoDao;
    }

    public FilterDBInfoDao getFilterDBInfoDao() {
        return filterDBInfoDao;
    }

    public TextStyleDBInfoDao getTextStyleDBInfoDao() {
        return textStyleDBInfoDao;
    }

    public TextFontNewDBInfoDao getTextFontNewDBInfoDao() {
        return textFontNewDBInfoDao;
    }

    public TransitionDBInfoDao getTransitionDBInfoDao() {
        return transitionDBInfoDao;
    }

    public ShoppingAddInfoDao getShoppingAddInfoDao() {
        return shoppingAddInfoDao;
    }

    public BackGroundDBInfoDao getBackGroundDBInfoDao() {
        return backGroundDBInfoDao;
    }


    public TemplateCacheDao getTemplateCacheDao() {
        return templateCacheDao;
    }

    public MaterialDBInfoDao getMaterialDBInfoDao() {
        return materialDBInfoDao;
    }

    public FileGroupInfoDao getFileGroupInfoDao() {
        return fileGroupInfoDao;
    }

    public MyMaterialInfoDao getMyMaterialInfoDao() {
        return myMaterialInfoDao;
    }

    public RecordDBInfoDao getRecordDBInfoDao() {
        return recordDBInfoDao;
    }
}
