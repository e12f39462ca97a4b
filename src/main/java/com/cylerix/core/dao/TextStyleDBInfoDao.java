/*
 * Maps TextStyleDBInfo objects to rows of the table named by TABLENAME, using greenDAO's
 * AbstractDao. The column order in Properties (0 to 7) is the order used everywhere else: bind
 * parameter n+1 in both bindValues overloads, cursor column offset+n in readEntity, and the column
 * list in createTableSql. On insert, bindValues fills the statement, and updateKeyAfterInsert then
 * writes the new row id back into the entity's index. Reads go through readKey for the key alone,
 * or through readEntity for a whole row.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.core.dao.model.TextStyleDBInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEXT_STYLE_DBINFO" (TextStyleDBInfo).
 */
public class TextStyleDBInfoDao extends AbstractDao<TextStyleDBInfo, Long> {

    /**
     * createTable passes this name to createTableSql, which takes the name as an argument, so the
     * same schema can also be built under another table name.
     */
    public static String TABLENAME = "TEXT_STYLE_DBINFO";

    /**
     * Each Property's ordinal is its column position, the cursor offset read in readEntity and one
     * less than its bind index in bindValues. The true flag marks Index as the primary key.
     */
    public static class Properties {
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        /**
         * Kept as an INTEGER column holding 1 or 0, or NULL when the entity's Boolean is null.
         */
        public final static Property IsDownLoaded = new Property(5, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(7, String.class, "localPath", false, "LOCAL_PATH");
    }

    /**
     * Hands the config and the session to AbstractDao; this class keeps no state of its own.
     */
    public TextStyleDBInfoDao(DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement does nothing when the table already exists; with false,
     * SQLite raises an error in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL(createTableSql(ifNotExists, TABLENAME));
    }

    /**
     * Every identifier is double-quoted, which lets the keyword INDEX be used as a column name.
     * For example, createTableSql(true, "T") begins CREATE TABLE IF NOT EXISTS "T" ("INDEX"
     * INTEGER PRIMARY KEY AUTOINCREMENT,... and lists the columns in Properties order.
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT,\"SORT_ID\" TEXT,\"URL\" TEXT,\"NAME\" TEXT,\"ICON\" TEXT,\"IS_DOWN_LOADED\" INTEGER,\"UPDATE_TIME\" INTEGER,\"LOCAL_PATH\" TEXT);";
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextStyleDBInfo entity) {
        // Clearing first matters because statements are reused: a field that is null on this
        // entity must not keep the value bound for the previous one. Unbound parameters go in as
        // NULL, so a null index lets AUTOINCREMENT choose the key.
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(6, isDownLoaded ? 1L : 0L);
        }
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
    }

    /**
     * Same mapping through greenDAO's Database abstraction; both overloads must keep identical
     * indexes and conversions, or rows written by one path read back wrong.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TextStyleDBInfo entity) {
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            stmt.bindLong(6, isDownLoaded ? 1L : 0L);
        }
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TextStyleDBInfo readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills every field through the three-argument overload below.
        TextStyleDBInfo entity = new TextStyleDBInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TextStyleDBInfo entity, int offset) {
        // Columns are read from offset onward, so the entity can start part-way through a wider
        // cursor. Each NULL column becomes a null field, never a default value.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL column stays null, so "not recorded" is kept apart from false; 0 reads as false
        // and 1, or any other nonzero value, as true.
        entity.setIsDownLoaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(TextStyleDBInfo entity, long rowId) {
        // INDEX is an INTEGER PRIMARY KEY and so is the SQLite rowid; writing rowId back makes the
        // in-memory entity match its stored row.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TextStyleDBInfo entity) {
        // Returns null for a null entity, while hasKey below dereferences its argument and needs a
        // non-null entity.
        return entity != null ? entity.getIndex() : null;
    }

    @Override
    public boolean hasKey(TextStyleDBInfo entity) {
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that TextStyleDBInfo objects can be changed, which the setter call in
        // updateKeyAfterInsert depends on.
        return true;
    }
}
