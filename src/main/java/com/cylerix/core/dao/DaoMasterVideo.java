/*
 * Defines the video database, covering exported works, stickers, effects, filters, text styles and
 * fonts, transitions, backgrounds, templates, materials, file groups and records, sixteen tables
 * in all. OpenHelper creates every table with IF NOT EXISTS on first open, and DevOpenHelper sends
 * upgrades to DbUpdateHelper.upgradeVideoDb. A DaoMasterVideo built on the opened database
 * registers the sixteen DAO classes, and newSession hands their configs to a DaoSessionVideo.
 * Adding a table means adding it both to createAllTables and to the constructor's registrations.
 */
package com.cylerix.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.core.dao.helper.UpdateDbVideo;

import app.editor.log.UiLogger;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMasterVideo extends AbstractDaoMaster {
    /**
     * One version per entry in UpdateDbVideo.SQL plus the initial version; five entries would give
     * 6.
     */
    public static final int SCHEMA_VERSION = 1 + UpdateDbVideo.SQL.length;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ExportWorksInfoDao.createTable(db, ifNotExists);
        StickerDBInfoDao.createTable(db, ifNotExists);
        EffectDBInfoDao.createTable(db, ifNotExists);
        FilterDBInfoDao.createTable(db, ifNotExists);
        TextStyleDBInfoDao.createTable(db, ifNotExists);
        TextFontDBInfoDao.createTable(db, ifNotExists);
        TextFontNewDBInfoDao.createTable(db, ifNotExists);
        TransitionDBInfoDao.createTable(db, ifNotExists);
        ShoppingAddInfoDao.createTable(db, ifNotExists);
        BackGroundDBInfoDao.createTable(db, ifNotExists);
        TemplateInfoDao.createTable(db, ifNotExists);
        TemplateCacheDao.createTable(db, ifNotExists);
        MaterialDBInfoDao.createTable(db, ifNotExists);
        FileGroupInfoDao.createTable(db, ifNotExists);
        MyMaterialInfoDao.createTable(db, ifNotExists);
        RecordDBInfoDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Three-argument form: default platform error handling and the computed schema version.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        // the version argument is ignored; SCHEMA_VERSION is always used
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            UiLogger.logLink("DaoMasterVideo: version = " + SCHEMA_VERSION);
            // Each table is created with IF NOT EXISTS, so a table that already exists does not
            // abort creation of the rest.
            createAllTables(new StandardDatabase(db), true);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            UiLogger.logError("DaoMasterVideo: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs before delegating so the version pair is recorded even if the upgrade then
            // throws.
            UiLogger.logError("DaoMasterVideo: Upgrading from version " + oldVersion + " to " + newVersion);
            DbUpdateHelper.upgradeVideoDb(db, oldVersion, newVersion);
        }
    }

    /**
     * Convenience constructor that wraps a raw Android database in StandardDatabase.
     */
    public DaoMasterVideo(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterVideo(Database db) {
        // Registers the same sixteen DAO classes that createAllTables creates tables for; each
        // registration adds a config to daoConfigMap, which newSession later passes on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ExportWorksInfoDao.class);
        registerDaoClass(StickerDBInfoDao.class);
        registerDaoClass(EffectDBInfoDao.class);
        registerDaoClass(FilterDBInfoDao.class);
        registerDaoClass(TextStyleDBInfoDao.class);
        registerDaoClass(TextFontDBInfoDao.class);
        registerDaoClass(TextFontNewDBInfoDao.class);
        registerDaoClass(TransitionDBInfoDao.class);
        registerDaoClass(ShoppingAddInfoDao.class);
        registerDaoClass(BackGroundDBInfoDao.class);
        registerDaoClass(TemplateInfoDao.class);
        registerDaoClass(TemplateCacheDao.class);
        registerDaoClass(MaterialDBInfoDao.class);
        registerDaoClass(FileGroupInfoDao.class);
        registerDaoClass(MyMaterialInfoDao.class);
        registerDaoClass(RecordDBInfoDao.class);
    }

    @Override
    public void registerDaoClass(Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    public DaoSessionVideo newSession() {
        // Uses IdentityScopeType.Session, so each session keeps its own cache of entities loaded
        // by key.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSessionVideo newSession(IdentityScopeType type) {
        return new DaoSessionVideo(db, type, daoConfigMap);
    }
}
