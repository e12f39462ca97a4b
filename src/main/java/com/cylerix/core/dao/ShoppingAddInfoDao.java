/*
 * Maps ShoppingAddInfo entities to rows of an SQLite table through greenDAO. The static methods
 * build and run the CREATE TABLE and unique-index SQL, and the instance methods bind an entity's
 * fields to statement parameters and rebuild entities from cursor rows. Column order is fixed by
 * the Properties ordinals: bind positions are the ordinal plus one, and cursor columns are the
 * offset plus the ordinal. The static TABLENAME is shared state that createTableNamed writes
 * before the index SQL reads it. getWritableDb hands the raw database to the SQL callables in this
 * package.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.ShoppingAddInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class ShoppingAddInfoDao extends AbstractDao<ShoppingAddInfo,Long> {

    /**
     * Not final: createTableNamed replaces it with any non-empty name it is given, and
     * buildCreateIndexSql reads the current value, so every later index build targets the most
     * recently named table.
     */
    public static String TABLENAME = "SHOPPING_ADD_INFO";


    /**
     * Column metadata for greenDAO queries; each ordinal equals the cursor offset used by
     * readEntity and is one less than the bind position used by bindValues, so reordering an entry
     * means changing all three places.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property SortId = new Property(2, Integer.class, "sortId", false, "SORT_ID");
        public final static Property PayStatus = new Property(3, Integer.class, "payStatus", false, "PAY_STATUS");
        public final static Property InsertTime = new Property(4, Long.class, "insertTime", false, "INSERT_TIME");
    }


    public ShoppingAddInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, so after createTableNamed has run with another name, this
        // call targets that other table.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // The shared name is updated first because buildCreateIndexSql takes no table name and
        // reads TABLENAME; with an empty tableName the field keeps its old value while the CREATE
        // TABLE statement still uses the argument.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        String sql2 = buildCreateIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(sql2)) {
            db.execSQL(sql2);
        }
    }

    /**
     * With ifNotExists true the statement does nothing when the table already exists, so it can
     * run on every open; with false, a second run fails. A NULL ID on insert gets a new rowid from
     * AUTOINCREMENT.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"SORT_ID\" INTEGER," + // 2: sortId
                "\"PAY_STATUS\" INTEGER," + // 3: payStatus
                "\"INSERT_TIME\" INTEGER);"; // 4: insertTime
    }

    /**
     * The index name embeds TABLENAME, so tables created under different names each get their own
     * index instead of sharing one name. UNIQUE on (TYPE, SORT_ID) makes inserting an existing
     * pair fail, though rows whose TYPE or SORT_ID is NULL never conflict, since SQLite treats
     * NULLs as distinct.
     */
    public static String buildCreateIndexSql(boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE UNIQUE INDEX " + constraint + "[IDX_SHOPPING_ADD_INFO_TYPE_SORT_ID_" + TABLENAME + "] ON [" + TABLENAME + "] (" + "\"TYPE\",\"SORT_ID\");";
    }

    /**
     * Binds fields in column order at positions 1 to 5. clearBindings runs first so that a reused
     * statement does not keep a previous entity's value where this entity's field is null; that
     * parameter stays NULL instead. A null id therefore inserts NULL into ID and SQLite assigns
     * the row id. Integer fields are widened to long for bindLong.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ShoppingAddInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindLong(3, sortId);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(4, payStatus);
        }

        Long insertTime = entity.getInsertTime();
        if (insertTime != null) {
            stmt.bindLong(5, insertTime);
        }
    }

    /**
     * Same binding as the SQLiteStatement variant, for greenDAO's DatabaseStatement abstraction;
     * both must change together when a column changes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ShoppingAddInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindLong(3, sortId);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(4, payStatus);
        }

        Long insertTime = entity.getInsertTime();
        if (insertTime != null) {
            stmt.bindLong(5, insertTime);
        }
    }

    /**
     * The ID field is the key; a null entity, or one not yet inserted, yields null, which hasKey
     * reports as having no key.
     */
    @Override
    public Long getKey(ShoppingAddInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The cast holds only when the DAO's Database wraps a framework SQLiteDatabase; the callables
     * use this handle to run SQL outside greenDAO.
     */
    public SQLiteDatabase getWritableDb() {
        return  (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /**
     * Reads five consecutive columns starting at offset, so the same code works when this table's
     * columns follow another table's in a joined cursor. Example: with offset 3, ID comes from
     * column 3 and INSERT_TIME from column 7. A NULL column becomes a null field, not 0.
     */
    @Override
    public ShoppingAddInfo readEntity(Cursor cursor, int offset) {
        ShoppingAddInfo entity = new ShoppingAddInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // payStatus
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // insertTime
        );
        return entity;
    }

    /**
     * Fills an existing entity instead of creating one, with the same column layout and NULL
     * handling as the constructor variant.
     */
    @Override
    public void readEntity(Cursor cursor, ShoppingAddInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSortId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPayStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setInsertTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /**
     * Writes the row id that SQLite assigned on insert back into the entity, so a later update or
     * delete of that object finds its row.
     */
    @Override
    public final Long updateKeyAfterInsert(ShoppingAddInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(ShoppingAddInfo entity) {
        return getKey(entity) != null;
    }

}
