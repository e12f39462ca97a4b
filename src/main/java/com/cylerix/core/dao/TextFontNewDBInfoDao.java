/*
 * Maps TextFontNewDBInfo entities to the TEXT_FONT_NEW_DBINFO table through greenDAO. createTable
 * issues the DDL. The two bindValues methods fill insert and update statements from an entity.
 * readEntity fills an entity from a cursor row. The column order is shared by the Properties
 * ordinals, the CREATE TABLE column list, the bind indexes (ordinal plus one) and the cursor
 * offsets (ordinal), so a column must be added or moved in all four places together. Every field
 * is nullable and maps to NULL.
 */
package com.cylerix.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.core.dao.model.TextFontNewDBInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEXT_FONT_NEW_DBINFO" (TextFontNewDBInfo).
 */
public class TextFontNewDBInfoDao extends AbstractDao<TextFontNewDBInfo, Long> {

    /**
     * Quoted as written in the SQL, so the table name is case-exact.
     */
    public static String TABLENAME = "TEXT_FONT_NEW_DBINFO";

    /**
     * Property metadata for building queries. The first argument is the ordinal, which also gives
     * the cursor offset, and the last is the column name. Only Id is marked as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The column is quoted in the SQL because INDEX is an SQL keyword.
         */
        public final static Property Index = new Property(1, Long.class, "index", false, "INDEX");
        public final static Property FontId = new Property(2, Integer.class, "fontId", false, "FONT_ID");
        public final static Property SortId = new Property(3, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(6, String.class, "icon", false, "ICON");
        /**
         * Stored as an INTEGER column holding 1 or 0, or NULL when unset.
         */
        public final static Property IsDownLoaded = new Property(7, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(9, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property PayStatus = new Property(10, Integer.class, "payStatus", false, "PAY_STATUS");
        public final static Property FontLan = new Property(11, String.class, "fontLan", false, "FONT_LAN");
        public final static Property FontSource = new Property(12, Integer.class, "fontSource", false, "FONT_SOURCE");
        public final static Property FontShow = new Property(13, Integer.class, "fontShow", false, "FONT_SHOW");
        public final static Property OrderIndex = new Property(14, Integer.class, "orderIndex", false, "ORDER_INDEX");
        public final static Property FontBackGroundColor = new Property(15, String.class, "fontBackGroundColor", false, "FONT_BACK_GROUND_COLOR");
    }

    public TextFontNewDBInfoDao(DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL(createTableSql(ifNotExists, TABLENAME));
    }

    /**
     * Every identifier is double-quoted, which lets the INDEX keyword serve as a column name. ID
     * is an auto-incrementing integer key, so inserting with a null id lets SQLite assign one.
     * With ifNotExists false, creating a table that already exists fails.
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT,\"INDEX\" INTEGER,\"FONT_ID\" INTEGER,\"SORT_ID\" TEXT,\"URL\" TEXT,\"NAME\" TEXT,\"ICON\" TEXT,\"IS_DOWN_LOADED\" INTEGER,\"UPDATE_TIME\" INTEGER,\"LOCAL_PATH\" TEXT,\"PAY_STATUS\" INTEGER,\"FONT_LAN\" TEXT,\"FONT_SOURCE\" INTEGER,\"FONT_SHOW\" INTEGER,\"ORDER_INDEX\" INTEGER,\"FONT_BACK_GROUND_COLOR\" TEXT);";
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextFontNewDBInfo entity) {
        // Clearing first matters because null fields are skipped below; without it, a reused
        // statement would keep the previous entity's values in those slots instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1 and follow the CREATE TABLE order, so index n takes the
            // column at Properties ordinal n - 1.
            stmt.bindLong(1, id);
        }
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(2, index);
        }
        Integer fontId = entity.getFontId();
        if (fontId != null) {
            stmt.bindLong(3, fontId);
        }
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(4, sortId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            // The Boolean is written as 1 or 0, the form readEntity expects.
            stmt.bindLong(8, isDownLoaded ? 1L : 0L);
        }
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(11, payStatus);
        }
        String fontLan = entity.getFontLan();
        if (fontLan != null) {
            stmt.bindString(12, fontLan);
        }
        Integer fontSource = entity.getFontSource();
        if (fontSource != null) {
            stmt.bindLong(13, fontSource);
        }
        Integer fontShow = entity.getFontShow();
        if (fontShow != null) {
            stmt.bindLong(14, fontShow);
        }
        Integer orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindLong(15, orderIndex);
        }
        String fontBackGroundColor = entity.getFontBackGroundColor();
        if (fontBackGroundColor != null) {
            stmt.bindString(16, fontBackGroundColor);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextFontNewDBInfo entity) {
        // Same bindings as the SQLiteStatement variant, for greenDAO's Database abstraction; the
        // two must stay in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(2, index);
        }
        Integer fontId = entity.getFontId();
        if (fontId != null) {
            stmt.bindLong(3, fontId);
        }
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(4, sortId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            // As above, true is stored as 1 and false as 0.
            stmt.bindLong(8, isDownLoaded ? 1L : 0L);
        }
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(11, payStatus);
        }
        String fontLan = entity.getFontLan();
        if (fontLan != null) {
            stmt.bindString(12, fontLan);
        }
        Integer fontSource = entity.getFontSource();
        if (fontSource != null) {
            stmt.bindLong(13, fontSource);
        }
        Integer fontShow = entity.getFontShow();
        if (fontShow != null) {
            stmt.bindLong(14, fontShow);
        }
        Integer orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindLong(15, orderIndex);
        }
        String fontBackGroundColor = entity.getFontBackGroundColor();
        if (fontBackGroundColor != null) {
            stmt.bindString(16, fontBackGroundColor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column at offset; a NULL there yields a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TextFontNewDBInfo readEntity(Cursor cursor, int offset) {
        TextFontNewDBInfo entity = new TextFontNewDBInfo();
        // Fills a new entity through the overload below, so both share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TextFontNewDBInfo entity, int offset) {
        // Offsets run from offset + 0 to offset + 15 in Properties ordinal order. Each column is
        // checked for NULL first, so a NULL maps to a null field rather than to 0 or an empty
        // string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFontId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSortId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value reads as true, and 0 reads as false.
        entity.setIsDownLoaded(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLocalPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPayStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setFontLan(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFontSource(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFontShow(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setOrderIndex(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFontBackGroundColor(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(TextFontNewDBInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TextFontNewDBInfo entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TextFontNewDBInfo entity) {
        // An entity with a null id counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities can be updated in place, using their id to find the row.
        return true;
    }
}
