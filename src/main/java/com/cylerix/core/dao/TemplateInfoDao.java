/*
 * Maps TemplateInfo entities to rows of an SQLite table for greenDAO. Properties fixes each
 * field's column and ordinal, and buildCreateTableSql lays out the columns in that same order.
 * bindValues writes an entity into statement parameters 1 to 13, and readEntity reads cursor
 * columns offset+0 to offset+12 back. That shared ordering ties the methods together, so adding or
 * moving a column means changing all of them in step. New rows take their ID from AUTOINCREMENT,
 * which updateKeyAfterInsert copies back into the entity, and getWritableDb exposes the underlying
 * Android database to the Callable helpers.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.TemplateInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class TemplateInfoDao extends AbstractDao<TemplateInfo, Long> {
    /**
     * This field is static and not final. createTableNamed overwrites it for every instance
     * whenever it is given a non-empty name, and createTable reads it, so a later createTable uses
     * whichever name was set last.
     */
    public static String TABLENAME = "TEMPLATE_INFO";

    /**
     * Each Property's ordinal is its zero-based column position. bindValues binds a field at
     * ordinal+1 and readEntity reads it at offset+ordinal; for example, Width has ordinal 7, is
     * bound at parameter 8 and is read at offset+7. Only Id is flagged as the primary key.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "ID");
        public static final Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public static final Property Url = new Property(2, String.class, "url", false, "URL");
        public static final Property CoverUrl = new Property(3, String.class, "coverUrl", false, "COVER_URL");
        public static final Property VideoUrl = new Property(4, String.class, "videoUrl", false, "VIDEO_URL");
        public static final Property Name = new Property(5, String.class, "name", false, "NAME");
        public static final Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
        public static final Property Width = new Property(7, Integer.class, "width", false, "WIDTH");
        public static final Property Height = new Property(8, Integer.class, "height", false, "HEIGHT");
        public static final Property PictureCount = new Property(9, Integer.class, "pictureCount", false, "PICTURE_COUNT");
        public static final Property VideoCount = new Property(10, Integer.class, "videoCount", false, "VIDEO_COUNT");
        public static final Property TextCount = new Property(11, Integer.class, "textCount", false, "TEXT_COUNT");
        public static final Property PayStatus = new Property(12, Integer.class, "payStatus", false, "PAY_STATUS");
    }

    public TemplateInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Creates the table under the current static TABLENAME, which an earlier createTableNamed
        // call may already have replaced.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The SQL is built from the parameter rather than from TABLENAME, so the two agree only
        // when tableName was non-empty.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * With ifNotExists true, running this against a table that already exists does nothing, where
     * otherwise SQLite reports an error. For example, (true, "T") yields CREATE TABLE IF NOT
     * EXISTS "T" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,... and continues to "PAY_STATUS"
     * INTEGER);. Identifiers are double-quoted, so names are taken literally.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SORT_ID\" TEXT," + // 1: sortId
                "\"URL\" TEXT," + // 2: url
                "\"COVER_URL\" TEXT," + // 3: coverUrl
                "\"VIDEO_URL\" TEXT," + // 4: videoUrl
                "\"NAME\" TEXT," + // 5: name
                "\"UPDATE_TIME\" INTEGER," + // 6: updateTime
                "\"WIDTH\" INTEGER," + // 7: width
                "\"HEIGHT\" INTEGER," + // 8: height
                "\"PICTURE_COUNT\" INTEGER," + // 9: pictureCount
                "\"VIDEO_COUNT\" INTEGER," + // 10: videoCount
                "\"TEXT_COUNT\" INTEGER," + // 11: textCount
                "\"PAY_STATUS\" INTEGER);"; // 12: payStatus
    }

    /**
     * Fills a prepared statement whose parameters follow the column order. A null field is
     * skipped, which leaves its parameter NULL. A null statement or a null entity makes the method
     * return without binding anything.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TemplateInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Statements are reused, so clearing is required. Without it, a field that is now null
        // would keep the previous entity's value: a null url after a row with url "a" would store
        // "a" again.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and on insert SQLite then assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(5, videoUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }

        Integer width = entity.getWidth();
        // Integer fields are widened to long for bindLong, and the WIDTH to PAY_STATUS columns are
        // declared INTEGER.
        if (width != null) {
            stmt.bindLong(8, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(9, height);
        }

        Integer pictureCount = entity.getPictureCount();
        if (pictureCount != null) {
            stmt.bindLong(10, pictureCount);
        }

        Integer videoCount = entity.getVideoCount();
        if (videoCount != null) {
            stmt.bindLong(11, videoCount);
        }

        Integer textCount = entity.getTextCount();
        if (textCount != null) {
            stmt.bindLong(12, textCount);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(13, payStatus);
        }
    }

    /**
     * Produces the same bindings as the SQLiteStatement overload, but through greenDAO's
     * DatabaseStatement wrapper, so both overloads must change together when columns change.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TemplateInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(5, videoUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(8, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(9, height);
        }

        Integer pictureCount = entity.getPictureCount();
        if (pictureCount != null) {
            stmt.bindLong(10, pictureCount);
        }

        Integer videoCount = entity.getVideoCount();
        if (videoCount != null) {
            stmt.bindLong(11, videoCount);
        }

        Integer textCount = entity.getTextCount();
        if (textCount != null) {
            stmt.bindLong(12, textCount);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(13, payStatus);
        }
    }

    /**
     * Returns null both for a null entity and for an entity whose id was never set; hasKey depends
     * on this.
     */
    @Override
    public Long getKey(TemplateInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Casts greenDAO's Database wrapper back to the Android SQLiteDatabase it holds, which
     * TemplateInfoDao$1 and $2 need for update and execSQL. If the raw database is not an
     * SQLiteDatabase, the cast throws ClassCastException.
     */
    public SQLiteDatabase getWritableDb() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
    /**
     * @inheritdoc
     */
    @Override
    public TemplateInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row, mapping any SQL NULL to a null field. The offset marks
        // where this entity's columns start, so with offset 5 the name is read from column 10.
        TemplateInfo entity = new TemplateInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updateTime
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // width
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // height
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // pictureCount
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // videoCount
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // textCount
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // payStatus
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TemplateInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row. A NULL column sets its field
        // to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPictureCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setVideoCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTextCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPayStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(TemplateInfo entity, long rowId) {
        // The rowId comes from the insert. ID is declared INTEGER PRIMARY KEY, which in SQLite
        // makes it the rowid, so after this call the entity holds its generated key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns true, so entities of this type can be updated and refreshed in place.
        return true;
    }

    @Override
    public boolean hasKey(TemplateInfo entity) {
        // Returns false for a null entity or for one with a null id, such as a TemplateInfo that
        // has not been inserted yet.
        return getKey(entity) != null;
    }

}
