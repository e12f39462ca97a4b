/*
 * Defines the system database, which holds the three account tables. OpenHelper creates those
 * tables on first open with IF NOT EXISTS. DevOpenHelper logs version changes and passes upgrades
 * to DbUpdateHelper.upgradeSystemDb. Constructing a DaoMasterSys registers the three account DAO
 * classes, and newSession gives their configs to a DaoSessionSys, which builds the DAOs used by
 * callers.
 */
package com.cylerix.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.LinkDatabaseErrorHandler;
import com.cylerix.core.dao.helper.UpdateDbSystem;

import app.editor.log.UiLogger;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMasterSys extends AbstractDaoMaster {
    /**
     * Grows by one for each statement in UpdateDbSystem.SQL; an empty array gives version 1.
     */
    public static final int SCHEMA_VERSION = 1 + UpdateDbSystem.SQL.length;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountInfoDao.createTable(db, ifNotExists);
        AccountHelpInfoDao.createTable(db, ifNotExists);
        AccountSettingDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * No custom error handler is passed here; only the four-argument constructor installs
         * LinkDatabaseErrorHandler.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory){
            super(context, name, factory, SCHEMA_VERSION);
        }
        // the version argument is ignored; SCHEMA_VERSION is always used
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, DaoMasterSys.SCHEMA_VERSION, new LinkDatabaseErrorHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            UiLogger.logLink("DaoMasterSys: version = " + DaoMasterSys.SCHEMA_VERSION);
            // The true flag makes each CREATE TABLE a no-op for tables that already exist.
            DaoMasterSys.createAllTables(new StandardDatabase(db), true);
        }
    }

    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory){
            super(context, name, factory);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            UiLogger.logError("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The logged versions are the same pair that DbUpdateHelper receives, for example 1 to
            // 2 after one statement is added to UpdateDbSystem.SQL.
            UiLogger.logError("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
            DbUpdateHelper.upgradeSystemDb(db, oldVersion, newVersion);
        }
    }

    /**
     * Converts the Android database to greenDAO's StandardDatabase and continues in the Database
     * constructor.
     */
    public DaoMasterSys(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterSys(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountInfoDao.class);
        registerDaoClass(AccountHelpInfoDao.class);
        registerDaoClass(AccountSettingDao.class);
    }

    @Override
    public void registerDaoClass(Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    public DaoSessionSys newSession() {
        // Without an argument, sessions cache loaded entities per session via
        // IdentityScopeType.Session.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSessionSys newSession(IdentityScopeType type) {
        return new DaoSessionSys(db, type, daoConfigMap);
    }
}
