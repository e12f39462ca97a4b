/*
 * Manages exported video work records (ExportWorksInfo) in the video greenDAO session together
 * with their files on disk. New records are named from the current date as a yyyyMMdd integer, a
 * per-day sub id from nextSubId and a millisecond suffix. loadWorks and countWorks drop rows whose
 * video file is gone unless createType is 4, and loadExports lists createType 4 rows that have no
 * path. exportWork duplicates a work's file and row and bumps the original's copy count. Most
 * methods return early or do nothing when getWorksDao yields null.
 */
package com.cylerix.core.module.works;

import android.text.TextUtils;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.RxHandler;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.ExportWorksInfoDao;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.share.TimeFormats;
import app.share.SafeParser;
import app.editor.log.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.greenrobot.greendao.query.QueryBuilder;

public class WorksModule extends CoreServiceModule {

  /**
   * Result is the last returned row's sub id plus one, or 1 when the DAO is missing or no row
   * matches; the query sets no order, so "last" is whatever row the database returns last, e.g.
   * sub ids 1 and 2 give 3.
   */
  public final Integer nextSubId(int date, int createType) {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return 1;
    }
    QueryBuilder query = dao.queryBuilder();
    query.where(ExportWorksInfoDao.Properties.Date.eq(date),
        ExportWorksInfoDao.Properties.CreateType.eq(createType));
    List<ExportWorksInfo> subIds = query.build().list();
    if (subIds == null || subIds.size() == 0) {
      return 1;
    }
    return subIds.get(subIds.size() - 1).getSubId().intValue() + 1;
  }

  /**
   * Returns the first row with this exact path, or null when there is none or the DAO is missing.
   */
  public final ExportWorksInfo findByVideoPath(String videoPath) {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return null;
    }
    QueryBuilder query = dao.queryBuilder();
    query.where(ExportWorksInfoDao.Properties.VideoPath.eq(videoPath));
    List list = query.build().list();
    if (list != null && list.size() > 0) {
      return (ExportWorksInfo) list.get(0);
    }
    return null;
  }

  /**
   * The original's copy count is raised by one and that number becomes the copy's copySubId and
   * copyCount2, e.g. copy count 2 with subId 5 yields nextSubId 3 and the name VIDEO_<date>_05_03.
   */
  private void copyWork(ExportWorksInfo origin, ObservableEmitter emitter) throws Exception {
    ExportWorksInfo copy = new ExportWorksInfo();
    copy.setDate(origin.getDate());
    copy.setHeight(origin.getHeight());
    copy.setWidth(origin.getWidth());
    copy.setDuration(origin.getDuration());
    copy.setUpdateTime(System.currentTimeMillis());
    copy.setSubId(origin.getSubId());
    copy.setCoverPath(origin.getCoverPath());
    int nextSubId = origin.getCopyCount().intValue() + 1;
    origin.setCopyCount(nextSubId);
    copy.setCopySubId(nextSubId);
    copy.setCopyCount2(nextSubId);
    File originFile = new File(origin.getVideoPath());
    String videoName = buildVideoName(origin, nextSubId);
    String exportPath;
    // Type 4 copies keep the source file's extension and are marked read; other types always get
    // .mp4.
    if (origin.getCreateType().intValue() == 4) {
      exportPath = originFile.getParent() + File.separator + videoName +
          String.format("_%s", TimeFormats.currentMillisecond()) +
          FileUtil.getFileExtension(origin.getVideoPath());
      copy.setCreateType(4);
      copy.setIsRead(1);
    } else {
      exportPath = originFile.getParent() + File.separator + videoName +
          String.format("_%s", TimeFormats.currentMillisecond()) + ".mp4";
    }
    // The file is copied before any row is written; if copying throws inside Observable.create,
    // the subscriber gets onError and the database stays unchanged.
    FileUtils2.copyPath(origin.getVideoPath(), exportPath);
    if (!TextUtils.isEmpty(origin.getVideoName())) {
      // The display name gets the copy number as two digits, e.g. "Trip" with copy 3 becomes
      // "Trip(03)".
      copy.setVideoName(String.format("%s(%02d)", origin.getVideoName(), nextSubId));
    }
    copy.setVideoPath(exportPath);
    ExportWorksInfoDao dao = getWorksDao();
    if (dao != null) {
      // The original is saved too so that its raised copy count persists.
      dao.insertOrReplaceInTx(origin);
      dao.insertOrReplaceInTx(copy);
    }
    // The copy is re-read from the database by its path instead of emitting the local object.
    emitter.onNext(findByVideoPath(copy.getVideoPath()));
    emitter.onComplete();
  }

  public final String buildVideoName(ExportWorksInfo info, int nextSubId) {
    // Sub id and copy number are zero-padded to two digits, e.g. subId 5 and copy 3 give
    // VIDEO_<date>_05_03.
    return String.format("VIDEO_%s_%02d_%02d", info.getDate(),
        info.getSubId(), nextSubId);
  }

  /**
   * Static accessor used from the anonymous callback in updateWorksCount.
   */
  public static ExportWorksInfoDao daoOf(WorksModule module) {
    return module.getWorksDao();
  }

  /**
   * Null when the video DAO session is not available; callers check for it.
   */
  public final ExportWorksInfoDao getWorksDao() {
    DaoSessionVideo daoSession = CoreService.getInstance().getDbModule().getVideoDaoSession();
    if (daoSession == null) {
      return null;
    }
    return daoSession.getExportWorksInfoDao();
  }

  public int countWorks() {
    List<ExportWorksInfo> all;
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return 0;
    }
    QueryBuilder query = dao.queryBuilder();
    // Rows whose file is missing are deleted from the table, not from disk, as a side effect of
    // counting; createType 4 rows are always kept.
    query.orderAsc(ExportWorksInfoDao.Properties.UpdateTime);
    all = query.build().list();
    if (all != null && !all.isEmpty()) {
      List<ExportWorksInfo> result = new ArrayList<>();
      for (ExportWorksInfo item : all) {
        if (FileUtils2.pathExists(item.getVideoPath()) || item.getCreateType() == 4) {
          result.add(item);
        } else {
          deleteWork(item);
        }
      }

      return result.size();
    }
    return 0;
  }

  public Observable<List<ExportWorksInfo>> loadWorks() {
    // Runs the filtering query on the io scheduler and delivers the list on the Android main
    // thread.
    return Observable.<List<ExportWorksInfo>>create(emitter -> WorksModule.this.loadValidWorks(emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * 附带完整性校验，已删除的条目不可见
   */
  private void loadValidWorks(ObservableEmitter emitter) throws Exception {
    List<ExportWorksInfo> all;
    ExportWorksInfoDao dao = getWorksDao();
    // Without a DAO an empty list is emitted so subscribers still complete.
    if (dao == null) {
      emitter.onNext(new ArrayList());
      emitter.onComplete();
      return;
    }
    QueryBuilder query = dao.queryBuilder();
    query.orderAsc(ExportWorksInfoDao.Properties.UpdateTime);
    all = query.build().list();
    // An empty query result is emitted as it is.
    if (all == null || all.isEmpty()) {
      emitter.onNext(all);
      emitter.onComplete();
      return;
    }
    List<ExportWorksInfo> result = new ArrayList<>();
    for (ExportWorksInfo item : all) {
      // Same rule as countWorks: keep rows whose file exists or whose createType is 4, and delete
      // the others' rows.
      if (FileUtils2.pathExists(item.getVideoPath()) || item.getCreateType() == 4) {
        result.add(item);
      } else {
        deleteWork(item);
      }
    }

    emitter.onNext(result);
    emitter.onComplete();
  }

  /**
   * Emits only createType 4 rows whose video path is empty, ordered by update time.
   */
  private void loadEmptyExports(ObservableEmitter emitter) throws Exception {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      emitter.onNext(new ArrayList());
      emitter.onComplete();
      return;
    }
    QueryBuilder query = dao.queryBuilder();
    query.orderAsc(ExportWorksInfoDao.Properties.UpdateTime);
    List<ExportWorksInfo> all = query.build().list();
    if (all == null || all.isEmpty()) {
      emitter.onNext(all);
      emitter.onComplete();
      return;
    }
    List<ExportWorksInfo> result = new ArrayList<>();
    for (ExportWorksInfo item : all) {
      if (TextUtils.isEmpty(item.getVideoPath()) && item.getCreateType() == 4) {
        result.add(item);
      }
    }
    emitter.onNext(result);
    emitter.onComplete();
  }

  public Observable<List<ExportWorksInfo>> loadExports() {
    // Same scheduling as loadWorks, with the query on io and delivery on the main thread.
    return Observable.<List<ExportWorksInfo>>create(emitter -> loadEmptyExports(emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Builds an unsaved type 4 record dated today, storing tplId as number and coverPath as
   * localPath; isError marks it read, and the caller must save it.
   */
  public ExportWorksInfo createWorkInfo(String videoPath, String tplId, String coverPath,
      boolean isError) {
    // The yyyyMMdd string is parsed to an int, both for the Date column and for the sub id lookup.
    String date = TimeFormats.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd");
    int subId = nextSubId(SafeParser.toInt(date), 4);
    ExportWorksInfo info = new ExportWorksInfo();
    info.setVideoPath(videoPath);
    info.setDate(SafeParser.toInt(date));
    info.setCreateType(4);
    info.setSubId(subId);
    info.setNumber(tplId);
    info.setLocalPath(coverPath);
    if (isError) {
      info.setIsRead(1);
    }
    return info;
  }

  /**
   * 创建新的导出信息
   *
   * @return 导出信息
   */
  public ExportWorksInfo createExportInfo(String videoPath, int createType, String tplId,
      String videoName) {
    // videoPath is the target directory here and is created before the file path is built inside
    // it.
    File videoDir = new File(videoPath);
    FileUtils2.createDirs(videoDir);
    String date = TimeFormats.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd");
    int subId = nextSubId(SafeParser.toInt(date), createType);
    String videoBaseName = formatVideoName(SafeParser.toInt(date), subId);
    String unityDestPath = videoPath
        + File.separator
        + videoBaseName
        + String.format("_%s", TimeFormats.currentMillisecond())
        + ".mp4";
    File unityPath = new File(unityDestPath);
    // While a file already exists at the path, the sub id is raised and the path rebuilt with a
    // fresh millisecond suffix, so the returned path names no existing file at the time of the
    // check.
    while (unityPath.exists()) {
      subId += 1;
      videoBaseName = formatVideoName(SafeParser.toInt(date), subId);
      unityDestPath = videoPath
          + File.separator
          + videoBaseName
          + String.format("_%s", TimeFormats.currentMillisecond())
          + ".mp4";
      unityPath = new File(unityDestPath);
    }

    ExportWorksInfo info = new ExportWorksInfo();
    info.setVideoPath(unityDestPath);
    info.setDate(SafeParser.toInt(date));
    info.setCreateType(createType);
    info.setSubId(subId);
    // An empty videoName falls back to the record's getTempVideoName for the template id.
    info.setVideoName(TextUtils.isEmpty(videoName) ? info.getTempVideoName(tplId) : videoName);
    return info;
  }

  public final String formatVideoName(int date, int subId) {
    // %02d pads to at least two digits, e.g. subId 7 gives VIDEO_<date>_07, while 123 prints in
    // full.
    return String.format("VIDEO_%s_%02d", date, subId);
  }

  /**
   * Returns false when the file is missing or there is no DAO; otherwise only the stored name
   * changes and the file keeps its name.
   */
  public boolean renameWork(ExportWorksInfo work, String newVideoName) {
    if (!FileUtils2.pathExists(work.getVideoPath())) {
      return false;
    }

    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return false;
    }

    work.setVideoName(newVideoName);
    dao.insertOrReplaceInTx(work);

    return true;
  }

  public void updateWorksCount(int draftCount) {
    checkInit("/user/updateWorksCount", new InitCallBack() {
      @Override
      public void onResult(int code) {

        // The update is sent whatever code checkInit reports, but only when there is an account
        // token and a DAO.
        if (TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
          return;
        }
        ExportWorksInfoDao dao = WorksModule.daoOf(WorksModule.this);
        if (dao == null) {
          return;
        }
        HashMap<String, Object> param = new HashMap<>();
        // 作品的总数
        param.put("works_count", dao.queryBuilder().count());
        param.put("draft_count", draftCount);
        // Fire-and-forget request, subscribed with no handlers after RxHandler.generalHandle.
        ApiClient.getDataService().updateWorkCount(WorksModule.this.getRequestHead(), param)
            .compose(RxHandler.generalHandle()).subscribe();
      }
    });
  }

  public void saveWork(ExportWorksInfo info) {
    // Null info or a missing DAO makes this a no-op.
    if (info != null && getWorksDao() != null) {
      getWorksDao().insertOrReplaceInTx(info);
    }
  }

  public Observable<ExportWorksInfo> exportWork(ExportWorksInfo info) {
    // The copy runs on the io scheduler and the new record arrives on the main thread.
    return Observable.<ExportWorksInfo>create(emitter -> WorksModule.this.copyWork(info, emitter))
        .doOnNext(exportWorksInfo -> {
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Removes only the row; the video file on disk is left in place.
   */
  public void deleteWork(ExportWorksInfo info) {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return;
    }
    dao.delete(info);
  }

  public void updateSizeAndTime(ExportWorksInfo info, int width, int height, int duration,
      long updateTime) {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return;
    }

    // Overwrites the measured size, duration and timestamp and saves them together; nothing
    // happens without a DAO.
    info.setUpdateTime(updateTime);
    info.setDuration(duration);
    info.setHeight(height);
    info.setWidth(width);

    dao.insertOrReplaceInTx(info);
  }

  public void saveWorkInfo(ExportWorksInfo info, boolean needUpdateTime) {
    ExportWorksInfoDao dao = getWorksDao();
    if (dao == null) {
      return;
    }

    // Refreshing the update time moves the work later in loadWorks and loadExports, which both
    // sort by UpdateTime ascending.
    if (needUpdateTime) {
      info.setUpdateTime(System.currentTimeMillis());
    }

    dao.insertOrReplaceInTx(info);
  }
}
