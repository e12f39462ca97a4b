/*
 * Maps AccountSetting key/value entries to a four-column SQLite table for greenDAO, with an
 * autoincrement _id key and a unique index over ITEM_KEY and USER_ID. createTableWithName sets the
 * shared TABLENAME, creates the table and then the index. The index SQL reads TABLENAME rather
 * than its own argument. queryByUserId builds one cached query lazily and reuses it per thread.
 * Entity fields move through the bindValues and readEntity pairs by column position, and
 * getWritableDb gives the AccountSettingDao$1 and $2 callables direct database access.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountSetting;

import java.util.List;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ACCOUNT_SETTING".
 */
public class AccountSettingDao extends AbstractDao<AccountSetting, Long> {

    /**
     * Mutable and shared: createTableWithName may replace it, and getCreateIndexSql builds both
     * the index name and its target table from it.
     */
    public static String TABLENAME = "ACCOUNT_SETTING";

    /**
     * Properties of entity AccountSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in getCreateTableSql, the bind indexes (ordinal +
         * 1) and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemKey = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
    }

    /**
     * Built on the first queryByUserId call and only read after that; each thread gets its own
     * copy through forCurrentThread.
     */
    public Query<AccountSetting> userIdQuery;


    public AccountSettingDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableWithName(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table and its index; a non-empty tableName replaces TABLENAME. */
    public static void createTableWithName(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Must run before getCreateIndexSql, which takes the table name from TABLENAME; a null or
        // empty name keeps the previous value.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = getCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // The table is created first because the index refers to it; without the table, the index
        // statement fails.
        String sqlInex = getCreateIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sqlInex)) {
            db.execSQL(sqlInex);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT on _id, SQLite never reuses the id of a deleted row.
        String sql = "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_KEY\" TEXT," + // 1: itemKey
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"ITEM_VALUE\" TEXT);"; // 3: itemValue
        return sql;
    }

    public static String getCreateIndexSql(boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example: TABLENAME ACCOUNT_SETTING with ifNotExists true gives CREATE UNIQUE INDEX IF
        // NOT EXISTS [IDX_ACCOUNT_SETTING_ITEM_KEY_USER_ID_ACCOUNT_SETTING] ON [ACCOUNT_SETTING]
        // ("ITEM_KEY","USER_ID"). A second row with the same key and user then violates the
        // constraint, but SQLite treats NULLs as distinct, so rows with a NULL in either column
        // never collide.
        String sql = "CREATE UNIQUE INDEX " + constraint + "[IDX_ACCOUNT_SETTING_ITEM_KEY_USER_ID_" + TABLENAME + "] ON ["
                + TABLENAME + "] " + "(\"ITEM_KEY\",\"USER_ID\");";
        return sql;
    }

    public List<AccountSetting> queryByUserId(Long userId) {
        // The lock ensures only one thread builds userIdQuery; the eq(null) value is a placeholder
        // that setParameter replaces on each call.
        synchronized (this) {
            if (userIdQuery == null) {
                QueryBuilder<AccountSetting> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                userIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query copy owned by this thread, so setting parameter 0 here
        // cannot change the value another thread is running with.
        Query<AccountSetting> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }


    @Override
    public final void bindValues(SQLiteStatement stmt, AccountSetting entity) {
        if (stmt == null || entity == null) {
            return;
        }

        // Clears earlier bindings, so null fields are written as NULL instead of values left from
        // the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AccountSetting entity) {
        if (stmt == null || entity == null) {
            return;
        }

        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }


    @Override
    public Long getKey(AccountSetting entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }


    @Override
    public AccountSetting readEntity(Cursor cursor, int offset) {
        // With offset 4, _id is column 4 and ITEM_VALUE is column 7; NULL columns become null
        // fields.
        int id_idx = offset + 0;
        int itemkey_idx = offset + 1;
        int userid_idx = offset + 2;
        int itemvalue_idx = offset + 3;
        AccountSetting entity = new AccountSetting(
                cursor.isNull(id_idx) ? null : cursor.getLong(id_idx), //id,
                cursor.isNull(itemkey_idx) ? null : cursor.getString(itemkey_idx), //itemkey,
                cursor.isNull(userid_idx) ? null : cursor.getLong(userid_idx), //userid,
                cursor.isNull(itemvalue_idx) ? null : cursor.getString(itemvalue_idx) //itemvalue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountSetting entity, int offset) {
        int id_idx = offset + 0;
        entity.setId(cursor.isNull(id_idx) ? null : cursor.getLong(id_idx));
        int itemkey_idx = offset + 1;
        entity.setItemKey(cursor.isNull(itemkey_idx) ? null : cursor.getString(itemkey_idx));
        int userid_idx = offset + 2;
        entity.setUserId(cursor.isNull(userid_idx) ? null : cursor.getLong(userid_idx));
        int itemvalue_idx = offset + 3;
        entity.setItemValue(cursor.isNull(itemvalue_idx) ? null : cursor.getString(itemvalue_idx));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        int id_idx = offset + 0;
        return cursor.isNull(id_idx) ? null : cursor.getLong(id_idx);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AccountSetting entity, long rowId) {
        // Stores the rowid SQLite assigned as the new _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(AccountSetting entity) {
        return getKey(entity) != null;
    }

    public SQLiteDatabase getWritableDb() {
        // The cast throws ClassCastException unless the underlying Database wraps an Android
        // SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
