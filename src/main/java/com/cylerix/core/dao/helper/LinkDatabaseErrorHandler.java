/*
 * Handles SQLite corruption reports by closing the affected database and deleting its files from
 * disk. onCorruption chooses which paths to remove, deleteDatabaseFile skips in-memory and blank
 * names and logs failures, and deleteDatabaseFiles removes the main file plus its -journal, -shm,
 * -wal and -mj companion files.
 */
package com.cylerix.core.dao.helper;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import app.editor.log.UiLogger;

public final class LinkDatabaseErrorHandler implements DatabaseErrorHandler {
    /**
     * Deletes the database file together with its journal, shm, wal and master journal files.
     */
    public static boolean deleteDatabaseFiles(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }
        // The non-short-circuit | makes every delete run even after an earlier one succeeded, so
        // the result is true if at least one file was removed.
        boolean deleted = file.delete() | false;
        StringBuilder sb = new StringBuilder();
        sb.append(file.getPath());
        sb.append("-journal");
        boolean deleted2 = deleted | new File(sb.toString()).delete();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(file.getPath());
        sb2.append("-shm");
        boolean deleted3 = deleted2 | new File(sb2.toString()).delete();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(file.getPath());
        sb3.append("-wal");
        boolean deleted4 = deleted3 | new File(sb3.toString()).delete();
        // Master journal files carry a generated suffix, so they are found by scanning the parent
        // directory for names starting with the database name plus "-mj"; a path with no parent
        // skips the scan.
        File dir = file.getParentFile();
        if (dir != null) {
            boolean deleted5 = deleted4;
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the directory cannot be read, in which case no master
            // journal is deleted.
            if (files != null) {
                for (File masterJournal : files) {
                    deleted5 |= masterJournal.delete();
                }
            }
            return deleted5;
        }
        return deleted4;
    }

    public final void deleteDatabaseFile(String fileName) {
        // ":memory:", matched case-insensitively, names an in-memory database with no file, and a
        // blank name has nothing to delete; both return before any logging.
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        UiLogger.logErrorWithTag("DefaultDatabaseErrorHandler", "LinkDatabaseErrorHandler deleting the database file: " + fileName);
        // Deletion errors are logged rather than thrown, so a failure here never aborts
        // onCorruption.
        try {
            deleteDatabaseFiles(new File(fileName));
        } catch (Exception e) {
            UiLogger.logErrorWithTag("DefaultDatabaseErrorHandler", "LinkDatabaseErrorHandler delete failed: " + e.getMessage());
        }
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        UiLogger.logErrorWithTag("DefaultDatabaseErrorHandler", "LinkDatabaseErrorHandler Corruption reported by sqlite on database: " + dbObj.getPath());
        // A closed database cannot report its attached databases, so only its own path is removed.
        if (!dbObj.isOpen()) {
            deleteDatabaseFile(dbObj.getPath());
            return;
        }
        List<Pair<String, String>> attachedDbs = null;
        try {
            try {
                // On Android the attached list includes the main database, so deleting every
                // listed path also covers the main file.
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                // ignored, the main database file is deleted below
            }
            try {
                // Closing before deleting releases the connection's hold on the files; a failed
                // close is ignored because the files are removed either way.
                dbObj.close();
            } catch (SQLiteException e) {
                // ignored, the files are deleted anyway
            }
        } finally {
            // The finally block deletes even if fetching the list or closing throws something
            // other than SQLiteException; without a list, only the main path is removed.
            if (attachedDbs != null) {
                for (Pair<String, String> pair : attachedDbs) {
                    deleteDatabaseFile(pair.second);
                }
            } else {
                deleteDatabaseFile(dbObj.getPath());
            }
        }
    }
}
