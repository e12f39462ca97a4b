/*
 * Applies schema upgrade statements to the user, system, music and video databases when their
 * version rises. Each public upgrade method hands its step table to executeUpgradeSql and logs,
 * rather than rethrows, any exception that escapes, so its caller never receives one.
 */
package com.cylerix.core.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.editor.log.UiLogger;

public class DbUpdateHelper {
    public static void upgradeUserDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            executeUpgradeSql(db, oldVersion, newVersion, UpdateDbUser.SQL);
        } catch (Exception e) {
            UiLogger.logError("jsmith : onUpgradeUser , " + e.getMessage());
        }
    }

    public static void upgradeSystemDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            executeUpgradeSql(db, oldVersion, newVersion, UpdateDbSystem.SQL);
        } catch (Exception e) {
            UiLogger.logError("jsmith : onUpgradeSystem , " + e.getMessage());
        }
    }

    public static void upgradeMusicDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            executeUpgradeSql(db, oldVersion, newVersion, UpdateDbMusic.SQL);
        } catch (Exception e) {
            UiLogger.logError("jsmith : onUpgradeUser , " + e.getMessage());
        }
    }

    public static void upgradeVideoDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            executeUpgradeSql(db, oldVersion, newVersion, UpdateDbVideo.SQL);
        } catch (Exception e) {
            UiLogger.logError("jsmith : onUpgradeUser , " + e.getMessage());
        }
    }

    /**
     * Runs the statements of every version step from oldVersion up to newVersion;
     * a failing statement is logged and skipped.
     */
    public static final void executeUpgradeSql(SQLiteDatabase db, int oldVersion, int newVersion, String[][] updates) {
        // Step i holds the statements that move version i+1 to i+2: oldVersion 2 and newVersion 4
        // run updates[1] then updates[2], and equal versions run nothing. A newVersion past the
        // array's end throws ArrayIndexOutOfBoundsException after the earlier steps ran, which the
        // upgrade methods catch and log.
        for (int i = oldVersion - 1; i < newVersion - 1; i++) {
            for (String sql : updates[i]) {
                // Empty entries are skipped, and each statement has its own try, so one failing
                // statement stops neither the rest of its step nor later steps.
                if (!TextUtils.isEmpty(sql)) {
                    try {
                        db.execSQL(sql);
                    } catch (Exception e) {
                        UiLogger.logError("jsmith : update sql = " + sql + " , e:" + e.getMessage());
                    }
                }
            }
        }
    }
}
