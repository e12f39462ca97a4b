/*
 * Base schema holder for the user database. Its version is one plus the number of user upgrade
 * statements. OpenHelper logs that version and calls createAllTables when the database is first
 * created. DevOpenHelper logs version changes and passes upgrades to DbUpdateHelper.upgradeUserDb
 * with the old and new versions.
 */
package com.cylerix.core.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylerix.core.dao.helper.DbUpdateHelper;
import com.cylerix.core.dao.helper.UpdateDbUser;

import app.editor.log.UiLogger;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public abstract class DaoMaster extends AbstractDaoMaster {
    /**
     * Each entry in UpdateDbUser.SQL adds one version: with three entries the schema version is 4,
     * so an existing version-1 database is upgraded from 1 to 4.
     */
    public static final int SCHEMA_VERSION = 1 + UpdateDbUser.SQL.length;

    protected DaoMaster() {
        super(null, 0);
    }

    public static void createAllTables(Database db, boolean ifNotExists) {

    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        protected OpenHelper() {
            super(null, null, SCHEMA_VERSION, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            UiLogger.logLink("DaoMaster: version = " + SCHEMA_VERSION);
            createAllTables(new StandardDatabase(db), true);
        }
    }

    public static class DevOpenHelper extends OpenHelper {

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            UiLogger.logError("DaoMaster: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            UiLogger.logError("DaoMaster: Upgrading from version " + oldVersion + " to " + newVersion);
            DbUpdateHelper.upgradeUserDb(db, oldVersion, newVersion);
        }
    }

}
