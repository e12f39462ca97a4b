/*
 * Defines the music database: its schema version, the five tables it creates and the DAO classes
 * it registers. An OpenHelper subclass creates all tables with IF NOT EXISTS on first open, and
 * DevOpenHelper sends upgrades to DbUpdateHelper.upgradeMusicDb. A DaoMasterMusic is then built on
 * the opened database and registers each DAO class. newSession passes the resulting config map to
 * a DaoSessionMusic.
 */
package com.cylerix.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.core.dao.helper.UpdateDbMusic;

import app.editor.log.UiLogger;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMasterMusic extends AbstractDaoMaster {
    /**
     * One plus the number of music upgrade statements, so two entries in UpdateDbMusic.SQL give
     * version 3.
     */
    public static final int SCHEMA_VERSION = 1 + UpdateDbMusic.SQL.length;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownLoadMusicInfoDao.createTable(db, ifNotExists);
        CollectMusicInfoDao.createTable(db, ifNotExists);
        SDMusicInfoDao.createTable(db, ifNotExists);
        DownLoadSoundInfoDao.createTable(db, ifNotExists);
        ExtractMusicInfoDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Uses the platform's default error handler, unlike the four-argument form, which installs
         * LinkDatabaseErrorHandler.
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
            UiLogger.logLink("DaoMasterMusic: version = " + SCHEMA_VERSION);
            // Passing true keeps creation from failing when a table already exists.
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
            UiLogger.logError("DaoMasterMusic: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Passes the whole version range to DbUpdateHelper in one call, for example oldVersion
            // 1 and newVersion 3.
            UiLogger.logError("DaoMasterMusic: Upgrading from version " + oldVersion + " to " + newVersion);
            DbUpdateHelper.upgradeMusicDb(db, oldVersion, newVersion);
        }
    }

    /**
     * Wraps the Android database in greenDAO's StandardDatabase before the DAO classes are
     * registered.
     */
    public DaoMasterMusic(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterMusic(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownLoadMusicInfoDao.class);
        registerDaoClass(CollectMusicInfoDao.class);
        registerDaoClass(SDMusicInfoDao.class);
        registerDaoClass(DownLoadSoundInfoDao.class);
        registerDaoClass(ExtractMusicInfoDao.class);
    }

    @Override
    public void registerDaoClass(Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    public DaoSessionMusic newSession() {
        // Defaults to a session identity scope, so entities loaded within one session are cached
        // and reused by key.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSessionMusic newSession(IdentityScopeType type) {
        return new DaoSessionMusic(db, type, daoConfigMap);
    }
}
