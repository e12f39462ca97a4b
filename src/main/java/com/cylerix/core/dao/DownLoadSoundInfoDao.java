/*
 * Maps DownLoadSoundInfo objects to rows of a seven-column SQLite table and back for the greenDAO
 * base class. createTable and createTableNamed run the CREATE TABLE text built by createTableSql.
 * The bindValues overloads write fields into a statement by 1-based index, while the readEntity
 * overloads and readKey read them from a cursor by 0-based offset. Column order in createTableSql,
 * Properties ordinals, bind indices and cursor offsets must stay in step.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.DownLoadSoundInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "DOWN_LOAD_SOUND_INFO".
 */
public class DownLoadSoundInfoDao extends AbstractDao<DownLoadSoundInfo, Long> {

    /**
     * Static and not final: createTableNamed overwrites it with any non-empty custom name, and
     * every later reader of TABLENAME sees that name.
     */
    public static String TABLENAME = "DOWN_LOAD_SOUND_INFO";

    /**
     * Properties of entity DownLoadSoundInfo.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and the ordinal plus one is the bind index, so
         * SoundAddTime at ordinal 6 binds at 7 and reads at offset+6; only SoundId has the
         * primary-key flag set.
         */
        public final static Property SoundId = new Property(0, Long.class, "soundId", true, "SOUND_ID");
        public final static Property SoundName = new Property(1, String.class, "soundName", false, "SOUND_NAME");
        public final static Property SoundUrl = new Property(2, String.class, "soundUrl", false, "SOUND_URL");
        public final static Property SoundPath = new Property(3, String.class, "soundPath", false, "SOUND_PATH");
        public final static Property SoundTimes = new Property(4, Integer.class, "soundTimes", false, "SOUND_TIMES");
        public final static Property SoundSize = new Property(5, String.class, "soundSize", false, "SOUND_SIZE");
        public final static Property SoundAddTime = new Property(6, Long.class, "soundAddTime", false, "SOUND_ADD_TIME");
    }

    public DownLoadSoundInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionMusic daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // A null or empty name leaves TABLENAME as it was.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = createTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * 创建表sql
     *
     * @param tableName   自定义表名
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        // With ifNotExists true the text is CREATE TABLE IF NOT EXISTS, so a table that already
        // exists is left alone instead of causing an error. SOUND_ID as INTEGER PRIMARY KEY is
        // SQLite's rowid alias, so an insert with it unbound gets an id chosen by SQLite.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
                "\"SOUND_ID\" INTEGER PRIMARY KEY ," + // 0: soundId
                "\"SOUND_NAME\" TEXT," + // 1: soundName
                "\"SOUND_URL\" TEXT," + // 2: soundUrl
                "\"SOUND_PATH\" TEXT," + // 3: soundPath
                "\"SOUND_TIMES\" INTEGER," + // 4: soundTimes
                "\"SOUND_SIZE\" TEXT," + // 5: soundSize
                "\"SOUND_ADD_TIME\" INTEGER);"; // 6: soundAddTime
    }

    /**
     * Binds the entity's non-null columns to an Android statement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, DownLoadSoundInfo entity) {
        // A null statement or entity returns before anything is bound, leaving the statement's
        // earlier bindings in place.
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing resets every parameter to NULL, so a null field, which is skipped below, is
        // stored as NULL instead of keeping a value bound for a previous entity on a reused
        // statement.
        stmt.clearBindings();

        // A null soundId leaves parameter 1 as NULL, so on insert SQLite assigns the key and
        // updateKeyAfterInsert copies it back.
        Long soundId = entity.getSoundId();
        if (soundId != null) {
            stmt.bindLong(1, soundId);
        }

        String soundName = entity.getSoundName();
        if (soundName != null) {
            stmt.bindString(2, soundName);
        }

        String soundUrl = entity.getSoundUrl();
        if (soundUrl != null) {
            stmt.bindString(3, soundUrl);
        }

        String soundPath = entity.getSoundPath();
        if (soundPath != null) {
            stmt.bindString(4, soundPath);
        }

        Integer soundTimes = entity.getSoundTimes();
        if (soundTimes != null) {
            stmt.bindLong(5, soundTimes);
        }

        String soundSize = entity.getSoundSize();
        if (soundSize != null) {
            stmt.bindString(6, soundSize);
        }

        Long soundAddTime = entity.getSoundAddTime();
        if (soundAddTime != null) {
            stmt.bindLong(7, soundAddTime);
        }
    }

    /**
     * Binds the entity's non-null columns to a library statement.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, DownLoadSoundInfo entity) {
        // Same column indices as the SQLiteStatement overload, written through greenDAO's
        // DatabaseStatement; the two overloads must be changed together.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long soundId = entity.getSoundId();
        if (soundId != null) {
            stmt.bindLong(1, soundId);
        }

        String soundName = entity.getSoundName();
        if (soundName != null) {
            stmt.bindString(2, soundName);
        }

        String soundUrl = entity.getSoundUrl();
        if (soundUrl != null) {
            stmt.bindString(3, soundUrl);
        }

        String soundPath = entity.getSoundPath();
        if (soundPath != null) {
            stmt.bindString(4, soundPath);
        }

        Integer soundTimes = entity.getSoundTimes();
        if (soundTimes != null) {
            stmt.bindLong(5, soundTimes);
        }

        String soundSize = entity.getSoundSize();
        if (soundSize != null) {
            stmt.bindString(6, soundSize);
        }

        Long soundAddTime = entity.getSoundAddTime();
        if (soundAddTime != null) {
            stmt.bindLong(7, soundAddTime);
        }
    }

    /**
     * Returns the entity's primary key, or null for a null entity.
     */
    @Override
    public Long getKey(DownLoadSoundInfo entity) {
        // A null entity and an entity without a soundId both give null, which makes hasKey false.
        if (entity != null) {
            return entity.getSoundId();
        }
        return null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true: the entity has a setter for every column, which the three-argument readEntity and
        // updateKeyAfterInsert use to change an existing object.
        return true;
    }

    @Override
    public boolean hasKey(DownLoadSoundInfo entity) {
        return getKey(entity) != null;
    }

    public SQLiteDatabase getWritableDb() {
        // The cast only works when the wrapped raw database is an android SQLiteDatabase and
        // throws ClassCastException otherwise; DownLoadSoundInfoDao$1 and $2 run through this.
        return (SQLiteDatabase) this.getDatabase().getRawDatabase();
    }

    /**
     * Creates an entity from the cursor row, starting at the given column offset.
     */
    @Override
    public DownLoadSoundInfo readEntity(Cursor cursor, int offset) {
        // isNull is checked first so an SQL NULL becomes a null field rather than a number; with
        // offset 2, soundId comes from column 2 and soundAddTime from column 8.
        DownLoadSoundInfo entity = new DownLoadSoundInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // soundId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // soundName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // soundUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // soundPath
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // soundTimes
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // soundSize
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // soundAddTime
        );
        return entity;
    }

    /**
     * Fills an existing entity from the cursor row, starting at the given column offset.
     */
    @Override
    public void readEntity(Cursor cursor, DownLoadSoundInfo entity, int offset) {
        // Overwrites every field, the key included, using the same offsets as the constructor call
        // above.
        entity.setSoundId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSoundName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSoundUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSoundPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSoundTimes(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSoundSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSoundAddTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    /**
     * Reads the primary key from the cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the first column of the entity's block, so offset must point at SOUND_ID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Stores the row id assigned on insert as the entity's key.
     */
    @Override
    public final Long updateKeyAfterInsert(DownLoadSoundInfo entity, long rowId) {
        // Because SOUND_ID is the rowid alias, rowId equals the stored SOUND_ID; writing it back
        // lets later updates or deletes of this object find its row.
        entity.setSoundId(rowId);
        return rowId;
    }
}
