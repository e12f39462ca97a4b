/*
 * Opens the system SQLite database and builds greenDAO sessions on it: the system session
 * directly, and video and music sessions through VideoDB and MusicDB on the same handle. A failing
 * open is retried, then reported or only logged depending on StartupFlags.initialized.
 */
package com.cylerix.core.module.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.dao.DaoMasterSys;
import com.cylerix.core.dao.DaoSessionMusic;
import com.cylerix.core.dao.DaoSessionSys;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import java.io.File;

import app.editor.log.DeviceUtil;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

import org.acra.ACRA;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbModule extends CoreServiceModule<BussJNIListener> {

  public SQLiteDatabase database;

  public int retryCount = 10;

  public VideoDB videoDb;
  public MusicDB musicDb;

  public DaoMasterSys daoMaster;
  public DaoSessionSys daoSessionSys;

  public DaoSessionVideo getVideoDaoSession() {
    return videoDb.getDaoSession();
  }

  public DaoSessionMusic getMusicDaoSession() {
    return musicDb.getDaoSession();
  }

  public DaoSessionSys getSysDaoSession() {
    return daoSessionSys;
  }

  public final void initSysDatabase() {
    String databasePath = getDatabaseDir(context) + "link_sys.db";
    DaoMasterSys.DevOpenHelper helper;
    // The two DevOpenHelper constructors differ in that the first also receives 11.
    if (DeviceUtil.isHoneycombOrLater()) {
      helper = new DaoMasterSys.DevOpenHelper(context, databasePath, null, 11);
    } else {
      helper = new DaoMasterSys.DevOpenHelper(context, databasePath, null);
    }
    openSysDatabase(helper);
    daoMaster = new DaoMasterSys(database);
    daoSessionSys = daoMaster.newSession();
  }


  @Override
  public void init2(CoreService appService, Context context) {
    super.init2(appService, context);

    try {
      // Any exception here is only printed, leaving daoSessionSys or the video and music databases
      // null; getAccountHelpInfoDao checks for the null session.
      initSysDatabase();
      videoDb = new VideoDB(database, context);
      musicDb = new MusicDB(database, context);
      // SQL and value logging in greenDAO queries is on only while StartupFlags.enabled is false.
      QueryBuilder.LOG_SQL = !StartupFlags.enabled;
      QueryBuilder.LOG_VALUES = !StartupFlags.enabled;
    } catch (Exception e) {
      e.printStackTrace();
    }

    UiLogger.logLink("GameTalk, DbModule init");
  }

  public static String getUserDatabaseDir(Context context, long userId) {
    return getDatabaseDir(context) + userId + File.separator;
  }

  public static String getDatabaseDir(Context context) {
    // The parent of the link_sys.db path plus a separator, so getUserDatabaseDir for user 42
    // yields that directory followed by 42/.
    return context.getDatabasePath("link_sys.db").getParent() + File.separator;
  }

  public final void openSysDatabase(DaoMasterSys.DevOpenHelper helper) {
    try {
      database = helper.getWritableDatabase();
    }
    catch (Throwable t) {
      // retryCount is shared and never reset; with 10 left the open is tried 11 times in all
      // before the count goes negative.
      if (retryCount-- > 0) {
        openSysDatabase(helper);
        return;
      }

      // After the retries the error is reported and rethrown once startup is flagged; before that
      // it is only logged and database keeps its previous value.
      if (StartupFlags.initialized) {
        ACRA.getErrorReporter().handleException(t, true);
        throw t;
      } else {
        UiLogger.logErrorWithTag(
            "DbModule", "openSysDatabase DaoMasterSys Throwable : " + t.getMessage());
      }
    }
  }
}
