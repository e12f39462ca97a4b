/*
 * Maps TemplateCache objects to and from rows of a 20-column SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in the CREATE TABLE text, the bind
 * positions in both bindValues methods and the cursor offsets in both readEntity methods all
 * follow one order: bind position is ordinal plus one, and cursor column is offset plus ordinal.
 * createTableWithName stores a non-empty name in the shared static TABLENAME first, then creates
 * the table and a unique index on (ID, DATA_TYPE) whose name and target come from TABLENAME. The
 * key type is Void, so getKey and readKey give null and hasKey is always false. getWritableDb
 * exposes the underlying framework database to callers outside greenDAO.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.TemplateCache;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Void as the key type means greenDAO has no entity key here, and every key hook below returns
 * null.
 */
public class TemplateCacheDao extends AbstractDao<TemplateCache, Void> {

    /**
     * Static and not final, so one value is shared by all instances; each call to
     * createTableWithName with a non-empty name replaces it, and buildCreateIndexSql reads it.
     */
    public static String TABLENAME = "TEMPLATE_CACHE";

    /**
     * Each Property's ordinal is that column's position in the CREATE TABLE text; the fourth
     * argument, false, marks it as not a primary key.
     */
    public static class Properties {
        /**
         * ID is not a primary key, so the same ID may appear in several rows; only the pair with
         * DATA_TYPE is kept unique, by the index.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property CoverUrl = new Property(3, String.class, "coverUrl", false, "COVER_URL");
        public final static Property VideoUrl = new Property(4, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property DataType = new Property(7, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property Width = new Property(8, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, Integer.class, "height", false, "HEIGHT");
        public final static Property PictureCount = new Property(10, Integer.class, "pictureCount", false, "PICTURE_COUNT");
        public final static Property VideoCount = new Property(11, Integer.class, "videoCount", false, "VIDEO_COUNT");
        public final static Property TextCount = new Property(12, Integer.class, "textCount", false, "TEXT_COUNT");
        public final static Property PayStatus = new Property(13, Integer.class, "payStatus", false, "PAY_STATUS");
        public final static Property JumpUrl = new Property(14, String.class, "jumpUrl", false, "JUMP_URL");
        public final static Property GifCoverUrl = new Property(15, String.class, "gifCoverUrl", false, "GIF_COVER_URL");
        public final static Property SubDataType = new Property(16, Integer.class, "subDataType", false, "SUB_DATA_TYPE");
        public final static Property AuthorJson = new Property(17, String.class, "authorJson", false, "AUTHOR_JSON");
        public final static Property AiFlag = new Property(18, Integer.class, "aiFlag", false, "AI_FLAG");
        public final static Property AiNumber = new Property(19, String.class, "aiNumber", false, "AI_NUMBER");
    }


    /**
     * greenDAO supplies the config and session; no per-table setup happens here beyond the
     * superclass constructor.
     */
    public TemplateCacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing TABLENAME itself means the shared name is reassigned to its current value, so the
     * table and index go to whatever name was last set.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableWithName(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTableWithName(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // The name is stored before the index SQL is built, because buildCreateIndexSql reads
        // TABLENAME; e.g. "TEMPLATE_CACHE_2" yields index
        // [IDX_TEMPLATE_CACHE_ID_DATA_TYPE_TEMPLATE_CACHE_2] on [TEMPLATE_CACHE_2].
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The table SQL uses the parameter, while the index SQL uses the static field.
        String createTableSql = buildCreateTableSql(ifNotExists, tableName);
        // buildCreateTableSql always returns a non-empty string, so this check always passes.
        if (!TextUtils.isEmpty(createTableSql)) {
            db.execSQL(createTableSql);
        }
        // The index is created after the table because CREATE INDEX on a table that does not exist
        // yet fails in SQLite.
        String createIndexSql = buildCreateIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(createIndexSql)) {
            db.execSQL(createIndexSql);
        }
    }

    /**
     * Builds the CREATE TABLE text with the name in double quotes and no primary key column; the
     * column order must match the Properties ordinals, the bind positions and the cursor offsets.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        StringBuilder builder = new StringBuilder();
        // With ifNotExists false the statement fails if the table already exists; with true, e.g.
        // name "T", it begins CREATE TABLE IF NOT EXISTS "T" (.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        builder.append("CREATE TABLE ").append(constraint);
        builder.append("\"").append(tableName).append("\" (");
        // Plain INTEGER rather than INTEGER PRIMARY KEY, so ID is not an alias of SQLite's rowid
        // and may hold NULL or repeated values.
        builder.append("\"ID\" INTEGER,"); // 0: id
        builder.append("\"SORT_ID\" TEXT,"); // 1: sortId
        builder.append("\"URL\" TEXT,"); // 2: url
        builder.append("\"COVER_URL\" TEXT,"); // 3: coverUrl
        builder.append("\"VIDEO_URL\" TEXT,"); // 4: videoUrl
        builder.append("\"NAME\" TEXT,"); // 5: name
        builder.append("\"UPDATE_TIME\" INTEGER,"); // 6: updateTime
        builder.append("\"DATA_TYPE\" INTEGER,"); // 7: dataType
        builder.append("\"WIDTH\" INTEGER,"); // 8: width
        builder.append("\"HEIGHT\" INTEGER,"); // 9: height
        builder.append("\"PICTURE_COUNT\" INTEGER,"); // 10: pictureCount
        builder.append("\"VIDEO_COUNT\" INTEGER,"); // 11: videoCount
        builder.append("\"TEXT_COUNT\" INTEGER,"); // 12: textCount
        builder.append("\"PAY_STATUS\" INTEGER,"); // 13: payStatus
        builder.append("\"JUMP_URL\" TEXT,"); // 14: jumpUrl
        builder.append("\"GIF_COVER_URL\" TEXT,"); // 15: gifCoverUrl
        builder.append("\"SUB_DATA_TYPE\" INTEGER,"); // 16: subDataType
        builder.append("\"AUTHOR_JSON\" TEXT,"); // 17: authorJson
        builder.append("\"AI_FLAG\" INTEGER,"); // 18: aiFlag
        // The last column carries the closing parenthesis and semicolon; a column added after it
        // must move them.
        builder.append("\"AI_NUMBER\" TEXT);"); // 19: aiNumber
        return builder.toString();
    }

    /**
     * The index name ends with TABLENAME, so tables created under different names get different
     * index names, since SQLite index names must be unique within a database.
     */
    public static String buildCreateIndexSql(boolean ifNotExists) {
        StringBuilder builder = new StringBuilder();
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        builder.append("CREATE UNIQUE INDEX ").append(constraint);
        // Square brackets are SQLite's alternative way of quoting identifiers, the same role the
        // double quotes play in the table SQL.
        builder.append("[IDX_TEMPLATE_CACHE_ID_DATA_TYPE_").append(TABLENAME).append("]");
        builder.append(" ON [").append(TABLENAME).append("]");
        // A second row with the same ID and DATA_TYPE is rejected; rows with NULL in either column
        // do not conflict, because SQLite treats NULLs as distinct in unique indexes.
        builder.append(" (\"ID\",\"DATA_TYPE\");");
        return builder.toString();
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TemplateCache entity) {
        // With a null statement or entity it returns without clearing, so any earlier bindings
        // stay on the statement.
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first matters when a statement is reused: a null field then leaves its
        // parameter unbound, which SQLite reads as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so each field binds at its Property ordinal plus one,
        // e.g. id (ordinal 0) at 1 and aiNumber (ordinal 19) at 20.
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

        // Integer fields are widened to long for bindLong; SQLite stores them as INTEGER either
        // way.
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(8, dataType);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(9, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(10, height);
        }

        Integer pictureCount = entity.getPictureCount();
        if (pictureCount != null) {
            stmt.bindLong(11, pictureCount);
        }

        Integer videoCount = entity.getVideoCount();
        if (videoCount != null) {
            stmt.bindLong(12, videoCount);
        }

        Integer textCount = entity.getTextCount();
        if (textCount != null) {
            stmt.bindLong(13, textCount);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(14, payStatus);
        }

        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(15, jumpUrl);
        }

        String gifCoverUrl = entity.getGifCoverUrl();
        if (gifCoverUrl != null) {
            stmt.bindString(16, gifCoverUrl);
        }

        Integer subDataType = entity.getSubDataType();
        if (subDataType != null) {
            stmt.bindLong(17, subDataType);
        }

        String authorJson = entity.getAuthorJson();
        if (authorJson != null) {
            stmt.bindString(18, authorJson);
        }

        Integer aiFlag = entity.getAiFlag();
        if (aiFlag != null) {
            stmt.bindLong(19, aiFlag);
        }

        String aiNumber = entity.getAiNumber();
        if (aiNumber != null) {
            stmt.bindString(20, aiNumber);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TemplateCache entity) {
        // Same mapping as the SQLiteStatement overload but for greenDAO's DatabaseStatement
        // wrapper; any column change must be made in both methods.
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

        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(8, dataType);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(9, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(10, height);
        }

        Integer pictureCount = entity.getPictureCount();
        if (pictureCount != null) {
            stmt.bindLong(11, pictureCount);
        }

        Integer videoCount = entity.getVideoCount();
        if (videoCount != null) {
            stmt.bindLong(12, videoCount);
        }

        Integer textCount = entity.getTextCount();
        if (textCount != null) {
            stmt.bindLong(13, textCount);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(14, payStatus);
        }

        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(15, jumpUrl);
        }

        String gifCoverUrl = entity.getGifCoverUrl();
        if (gifCoverUrl != null) {
            stmt.bindString(16, gifCoverUrl);
        }

        Integer subDataType = entity.getSubDataType();
        if (subDataType != null) {
            stmt.bindLong(17, subDataType);
        }

        String authorJson = entity.getAuthorJson();
        if (authorJson != null) {
            stmt.bindString(18, authorJson);
        }

        Integer aiFlag = entity.getAiFlag();
        if (aiFlag != null) {
            stmt.bindLong(19, aiFlag);
        }

        String aiNumber = entity.getAiNumber();
        if (aiNumber != null) {
            stmt.bindString(20, aiNumber);
        }
    }

    /**
     * No key exists for this entity, so null is returned for every entity.
     */
    @Override
    public Void getKey(TemplateCache entity) {
        return null;
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * The cast throws ClassCastException if getDatabase().getRawDatabase() holds anything other than an SQLiteDatabase.
     */
    public SQLiteDatabase getWritableDb() {
        // Hands back the framework SQLiteDatabase beneath greenDAO's Database wrapper so callers
        // can run update or execSQL on it directly.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /**
     * @inheritdoc
     */
    @Override
    public TemplateCache readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, and column offset + i
        // holds Property ordinal i; the isNull checks turn SQL NULL into Java null instead of a
        // number or string.
        TemplateCache entity = new TemplateCache(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updateTime
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dataType
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // width
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // height
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // pictureCount
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // videoCount
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // textCount
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // payStatus
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // jumpUrl
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // gifCoverUrl
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // subDataType
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // authorJson
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // aiFlag
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // aiNumber
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TemplateCache output, int offset) {
        // Overwrites every field of output, setting it to null wherever the column is NULL, so no
        // earlier value survives.
        output.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        output.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // sortId
        output.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // url
        output.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // coverUrl
        output.setVideoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // videoUrl
        output.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // name
        output.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6)); // updateTime
        output.setDataType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7)); // dataType
        output.setWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)); // width
        output.setHeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9)); // height
        output.setPictureCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10)); // pictureCount
        output.setVideoCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11)); // videoCount
        output.setTextCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12)); // textCount
        output.setPayStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13)); // payStatus
        output.setJumpUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14)); // jumpUrl
        output.setGifCoverUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); // gifCoverUrl
        output.setSubDataType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16)); // subDataType
        output.setAuthorJson(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17)); // authorJson
        output.setAiFlag(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18)); // aiFlag
        output.setAiNumber(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19)); // aiNumber
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Void updateKeyAfterInsert(TemplateCache entity, long rowId) {
        // No key property exists, so the SQLite rowId from the insert is not stored on the entity.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(TemplateCache entity) {
        // Always false, because getKey always returns null.
        return getKey(entity) != null;
    }

}
