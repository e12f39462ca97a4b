/*
 * Maps AccountHelpInfo entities to rows of a six-column SQLite table for greenDAO, keyed by
 * USER_ID. Writes go through the bindValues overloads, which put each non-null field at parameter
 * ordinal + 1. Reads go through readEntity and readKey, which take columns starting at a cursor
 * offset. The static createTable path builds the table and may rename the shared TABLENAME, and
 * getWritableDb exposes the raw Android database that the AccountHelpInfoDao$1 and $2 callables
 * use for direct updates and SQL.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.AccountHelpInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "ACCOUNT_HELP_INFO".
 */
public class AccountHelpInfoDao extends AbstractDao<AccountHelpInfo, Long> {

    /**
     * Static and mutable: createTableWithName overwrites it for every user of the class, so a
     * later call with another non-empty name changes it everywhere.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    /**
     * Properties of entity AccountHelpInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the column order in getCreateTableSql, the bind indexes
         * (ordinal + 1) and the cursor offsets in readEntity; changing one means changing all
         * four.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property UserPwd = new Property(3, String.class, "userPwd", false, "USER_PWD");
        public final static Property IsLastLogin = new Property(4, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
        public final static Property IRegType = new Property(5, Integer.class, "iRegType", false, "I_REG_TYPE");
    }


    /**
     * Takes a DaoSessionSys, so this DAO is registered with that session.
     */
    public AccountHelpInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, so the table keeps whatever name an earlier
        // createTableWithName call left.
        createTableWithName(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table; a non-empty tableName replaces TABLENAME. */
    public static void createTableWithName(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Only a non-empty name replaces TABLENAME; a null or empty one keeps the previous value.
        if(!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        String sql = getCreateTableSql(ifNotExists , tableName);
        if(!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists ,String tableName){
        // Example: ifNotExists true and tableName ACCOUNT_HELP_INFO give CREATE TABLE IF NOT
        // EXISTS "ACCOUNT_HELP_INFO" (...), which does nothing when the table already exists
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns a value when
        // an insert leaves it NULL.
        String sql = "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"SESSION_KEY\" TEXT," + // 1: sessionKey
                "\"ACCOUNT_NAME\" TEXT," + // 2: accountName
                "\"USER_PWD\" TEXT," + // 3: userPwd
                "\"IS_LAST_LOGIN\" INTEGER," + // 4: isLastLogin
                "\"I_REG_TYPE\" INTEGER);"; // 5: iRegType
        return sql;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AccountHelpInfo entity) {
        if(stmt == null || entity == null){
            return;
        }

        // Clears parameters left over from the previous entity, so every null field below is
        // written as NULL rather than as a stale value.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }

        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }

        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(5, isLastLogin);
        }

        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AccountHelpInfo entity) {
        if(stmt == null || entity == null){
            return;
        }

        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }

        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(2, sessionKey);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }

        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(5, isLastLogin);
        }

        Integer iRegType = entity.getIRegType();
        if (iRegType != null) {
            stmt.bindLong(6, iRegType);
        }
    }


    @Override
    public Long getKey(AccountHelpInfo entity) {
        // A null entity yields null, which hasKey reports as having no key.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }


    @Override
    public AccountHelpInfo readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 2 USER_ID is column 2 and I_REG_TYPE
        // is column 7; each isNull check keeps SQL NULL as Java null instead of 0.
        int userid_idx = offset + 0;
        int sessionkey_idx = offset + 1;
        int accountname_idx = offset + 2;
        int userpwd_idx = offset + 3;
        int islastlogin_idx = offset + 4;
        int intregtype_idx = offset + 5;
        AccountHelpInfo entity = new AccountHelpInfo(
                //空数据判断
                cursor.isNull(userid_idx)?null: cursor.getLong(userid_idx) ,//userid,
                cursor.isNull(sessionkey_idx)?null: cursor.getString(sessionkey_idx) ,//sessionkey,
                cursor.isNull(accountname_idx)?null: cursor.getString(accountname_idx) ,//accountname,
                cursor.isNull(userpwd_idx)?null: cursor.getString(userpwd_idx) ,//userpwd,
                cursor.isNull(islastlogin_idx)?null: cursor.getInt(islastlogin_idx) ,//islastlogin,
                cursor.isNull(intregtype_idx)?null: cursor.getInt(intregtype_idx) //intregtype
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountHelpInfo entity, int offset) {
        // Overwrites all six fields of an existing entity in place, using the same offset-based
        // columns.
        int userid_idx = offset + 0;
        entity.setUserId(cursor.isNull(userid_idx)?null: cursor.getLong(userid_idx));
        int sessionkey_idx = offset + 1;
        entity.setSessionKey(cursor.isNull(sessionkey_idx)?null: cursor.getString(sessionkey_idx));
        int accountname_idx = offset + 2;
        entity.setAccountName(cursor.isNull(accountname_idx)?null: cursor.getString(accountname_idx));
        int userpwd_idx = offset + 3;
        entity.setUserPwd(cursor.isNull(userpwd_idx)?null: cursor.getString(userpwd_idx));
        int islastlogin_idx = offset + 4;
        entity.setIsLastLogin(cursor.isNull(islastlogin_idx)?null: cursor.getInt(islastlogin_idx));
        int intregtype_idx = offset + 5;
        entity.setIRegType(cursor.isNull(intregtype_idx)?null: cursor.getInt(intregtype_idx));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives a null key.
        int userid_idx = offset + 0;
        return cursor.isNull(userid_idx)?null: cursor.getLong(userid_idx);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AccountHelpInfo entity, long rowId) {
        // Copies the rowid from the insert into userId, which is the same value because USER_ID
        // aliases the rowid.
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(AccountHelpInfo entity) {
        // Delegates to getKey, so a null entity or one without a userId counts as keyless.
        return getKey(entity) != null;
    }

    public  SQLiteDatabase getWritableDb(){
        // The cast throws ClassCastException when the DAO's Database wraps anything other than an
        // Android SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
