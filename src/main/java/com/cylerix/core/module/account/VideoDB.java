package com.cylerix.core.module.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.dao.DaoMasterVideo;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.module.CoreService;

import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;

/**
 * Opens and caches the current user's video database session. getDaoSession reads the user id and,
 * when needsReopen finds the session missing or bound to another user, calls openUserDatabase.
 * That method closes the old session under lock, builds a helper for video.db in the user's
 * directory, and creates the master and session once the writable database opens.
 * openWritableDatabase retries failures recursively against the shared retryCount.
 */
public class VideoDB {

    /**
     * Serializes reopening so that two callers for the same user open the file once; needsReopen
     * is rechecked inside the lock.
     */
    public final Object lock = new Object();
    public long userId;
    public DaoMasterVideo daoMaster;
    public DaoSessionVideo daoSession;
    public DaoMasterVideo.DevOpenHelper openHelper;
    public Context context;
    /**
     * Decremented on every failed open and never reset here, so all opens over this object's life
     * share the ten retries.
     */
    public int retryCount = 10;
    public SQLiteDatabase database;
    public SQLiteDatabase baseDatabase;

    public VideoDB(SQLiteDatabase baseDatabase, Context context) {
        this.baseDatabase = baseDatabase;
        this.context = context;
    }

    /**
     * Leaves database untouched; openUserDatabase clears it right after calling this.
     */
    public final void closeSession() {
        if (daoSession != null) {
            daoSession.clearIdentityScopes();
            daoSession = null;
        }
        if (daoMaster != null) {
            daoMaster = null;
        }
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    public DaoSessionVideo getDaoSession() {
        long userId = CoreService.getInstance().getAccountModule().getUserId();
        if (needsReopen(userId)) {
            openUserDatabase(userId);
        }
        return daoSession;
    }

    public final void openUserDatabase(long userId) {
        // With no base database nothing is opened, and getDaoSession returns the current session,
        // which is null at first.
        if (baseDatabase == null) {
            return;
        }
        synchronized (lock) {
            if (!needsReopen(userId)) {
                return;
            }
            closeSession();
            // Cleared here because closeSession keeps it; a failed open then leaves it null, and
            // needsReopen asks for a retry.
            database = null;
            this.userId = userId;
            String dbPath = DbModule.getUserDatabaseDir(context, userId) + "video.db";
            if (DeviceUtil.isHoneycombOrLater()) {
                openHelper = new DaoMasterVideo.DevOpenHelper(context, dbPath, null, 11);
            } else {
                openHelper = new DaoMasterVideo.DevOpenHelper(context, dbPath, null);
            }
            openWritableDatabase(openHelper);
            // If every attempt failed, daoMaster and daoSession stay null after closeSession.
            if (database == null) {
                return;
            }
            daoMaster = new DaoMasterVideo(database);
            daoSession = daoMaster.newSession();
        }
    }

    public final boolean needsReopen(long userId) {
        // True when any of the three objects is missing or the cached user differs; for example,
        // moving from user 5 to user 7 forces a reopen.
        return database == null ||
                daoSession == null || daoMaster == null || this.userId != userId;
    }

    // Retries up to retryCount times; the error is logged after each attempt.
    public final void openWritableDatabase(DaoMasterVideo.DevOpenHelper openHelper) {
        try {
            database = openHelper.getWritableDatabase();
        } catch (Throwable e) {
            // With retryCount at 10, a helper that always fails is tried 11 times. It logs 11
            // errors, innermost first, and leaves database null.
            if (retryCount-- > 0) {
                openWritableDatabase(openHelper);
            }
            UiLogger.logError("openUserDatabase DaoMaster Throwable : " + e.getMessage());
        }
    }
}
