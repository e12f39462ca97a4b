/*
 * Maps SDMusicInfo entities to rows of a nine-column SQLite table for greenDAO, keyed by the ID
 * column. Properties fixes the column order. buildCreateSql emits matching DDL, bindValues fills
 * statement slots 1–9, and readEntity reads cursor columns offset+0 to offset+8 back into an
 * entity. The static TABLENAME is shared by the whole class, and createTableNamed replaces it with
 * any nonempty name, which createTable then reuses. After an insert, greenDAO copies the SQLite
 * row id into the entity's id through updateKeyAfterInsert.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.SDMusicInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class SDMusicInfoDao extends AbstractDao<SDMusicInfo, Long> {

    /**
     * Not final: createTableNamed overwrites it with any nonempty name, and createTable reads
     * whatever it holds.
     */
    public static  String TABLENAME = "SDMUSIC_INFO";

    /**
     * Properties of entity SDMusicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–8 fix the column order. bindValues uses ordinal + 1 as the slot, and
         * readEntity reads column offset + ordinal. A column change must reach both bindValues
         * overloads, both readEntity methods and buildCreateSql.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MusicId = new Property(1, String.class, "musicId", false, "MUSIC_ID");
        public final static Property MusicTitle = new Property(2, String.class, "musicTitle", false, "MUSIC_TITLE");
        public final static Property MusicArt = new Property(3, String.class, "musicArt", false, "MUSIC_ART");
        public final static Property MusicPath = new Property(4, String.class, "musicPath", false, "MUSIC_PATH");
        /**
         * Integer in an INTEGER column, bound through bindLong and read back with getInt.
         */
        public final static Property MusicTimes = new Property(5, Integer.class, "musicTimes", false, "MUSIC_TIMES");
        /**
         * Held as text, not as a number, so SQL comparisons on this column follow string rules.
         */
        public final static Property MusicSize = new Property(6, String.class, "musicSize", false, "MUSIC_SIZE");
        public final static Property MusicAddTime = new Property(7, Long.class, "musicAddTime", false, "MUSIC_ADD_TIME");
        public final static Property MusicWave = new Property(8, String.class, "musicWave", false, "MUSIC_WAVE");
    }


    public SDMusicInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionMusic daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses the current TABLENAME: SDMUSIC_INFO unless createTableNamed stored another nonempty
        // name earlier.
        createTableNamed(db, ifNotExists,TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String name) {
        // Only a nonempty name is stored into TABLENAME; the SQL below is still built from the
        // argument itself.
        if (!TextUtils.isEmpty(name)){
            TABLENAME = name;
        }
        String sql = buildCreateSql(ifNotExists,name);
        // The built string starts with CREATE TABLE, so it is never empty and execSQL runs on
        // every call.
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    /* 生成创建表语句 */
    public static String buildCreateSql(boolean ifNotExists,String name){
        // Example: buildCreateSql(true, "SDMUSIC_INFO") yields CREATE TABLE IF NOT EXISTS
        // "SDMUSIC_INFO" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"MUSIC_ID" TEXT,"MUSIC_TITLE"
        // TEXT,"MUSIC_ART" TEXT,"MUSIC_PATH" TEXT,"MUSIC_TIMES" INTEGER,"MUSIC_SIZE"
        // TEXT,"MUSIC_ADD_TIME" INTEGER,"MUSIC_WAVE" TEXT);
        StringBuilder constraint = new StringBuilder("CREATE TABLE ");
        // With ifNotExists true, the statement does nothing when the table is already there,
        // instead of failing.
        constraint.append(ifNotExists ? "IF NOT EXISTS " : "");
        constraint.append("\"");
        constraint.append(name);
        constraint.append("\"");
        constraint.append(" (");
        constraint.append("\"");
        constraint.append("ID");
        constraint.append("\"");
        // The ID column is the key: leaving slot 1 NULL on insert makes SQLite assign an id higher
        // than any used before.
        constraint.append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
        constraint.append(",");
        constraint.append("\"");
        // MUSIC_ID is a separate TEXT column, distinct from the numeric ID key.
        constraint.append("MUSIC_ID");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_TITLE");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_ART");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_PATH");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_TIMES");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_SIZE");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_ADD_TIME");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("MUSIC_WAVE");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(")");
        constraint.append(";");
        return constraint.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SDMusicInfo entity) {
        // A null statement or entity returns at once, with nothing cleared or bound.
        if (stmt == null || entity == null){
            return;
        }
        // Clearing first matters for a reused statement: each slot skipped below for a null field
        // must read as NULL, not as the prior entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so an insert receives an id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(2, musicId);
        }
 
        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(3, musicTitle);
        }
 
        String musicArt = entity.getMusicArt();
        if (musicArt != null) {
            stmt.bindString(4, musicArt);
        }
 
        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(5, musicPath);
        }
 
        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            // bindLong widens the Integer, so a musicTimes of 245 is stored as the integer 245.
            stmt.bindLong(6, musicTimes);
        }
 
        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(7, musicSize);
        }
 
        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(8, musicAddTime);
        }
 
        String musicWave = entity.getMusicWave();
        if (musicWave != null) {
            // The last slot, 9, matches musicWave's ordinal 8 plus one.
            stmt.bindString(9, musicWave);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SDMusicInfo entity) {
        if (stmt == null || entity == null){
            return;
        }
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(2, musicId);
        }

        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(3, musicTitle);
        }

        String musicArt = entity.getMusicArt();
        if (musicArt != null) {
            stmt.bindString(4, musicArt);
        }

        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(5, musicPath);
        }

        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            stmt.bindLong(6, musicTimes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(7, musicSize);
        }

        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(8, musicAddTime);
        }

        String musicWave = entity.getMusicWave();
        if (musicWave != null) {
            stmt.bindString(9, musicWave);
        }
    }

    @Override
    public Long getKey(SDMusicInfo entity) {
        // Gives null for a null entity and for one not yet inserted, and hasKey depends on that.
        return entity != null ? entity.getId() : null;
    }

    /**
     * The cast throws ClassCastException unless getDatabase().getRawDatabase() returns an SQLiteDatabase.
     */
    public SQLiteDatabase getWritableDb() {
        // The $1 and $2 callables for this DAO reach the raw database through this method.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public SDMusicInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal, and SQL NULL becomes a Java null. With offset
        // 2, id comes from column 2 and musicWave from column 10.
        SDMusicInfo entity = new SDMusicInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // musicTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicArt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicPath
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // musicTimes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // musicSize
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // musicAddTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // musicWave
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SDMusicInfo entity, int offset) {
        // Overwrites all nine fields of an existing instance, using the same layout as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMusicTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicArt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicTimes(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMusicSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicAddTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMusicWave(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    public final Long updateKeyAfterInsert(SDMusicInfo entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the insert's row id is the key; it is stored on the
        // entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the position readEntity uses for id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities in place.
        return true;
    }

    @Override
    public boolean hasKey(SDMusicInfo entity) {
        // False for a null entity or one whose id is still null.
        return getKey(entity) != null;
    }

}
