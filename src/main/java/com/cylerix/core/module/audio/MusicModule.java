/*
 * Stores local music records (collected songs, downloaded songs, downloaded sound effects,
 * self-extracted songs and SD card songs) through greenDAO DAOs, and fetches music and
 * sound-effect catalogs from a remote API. Each DAO accessor reads the music DAO session from
 * CoreService's db module on every call and returns null when there is no session. Each storage
 * method checks its DAO first, so with no session a write does nothing and a read returns null, an
 * empty collection, 0 or false. Each remote method first calls checkInit with its endpoint path
 * and only sends the request when that reports code 0; otherwise the code goes straight to the
 * caller's callback with null data.
 */
package com.cylerix.core.module.audio;

import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.MusicRs;
import com.cylerix.core.dao.CollectMusicInfoDao;
import com.cylerix.core.dao.DaoSessionMusic;
import com.cylerix.core.dao.DownLoadMusicInfoDao;
import com.cylerix.core.dao.DownLoadSoundInfoDao;
import com.cylerix.core.dao.ExtractMusicInfoDao;
import com.cylerix.core.dao.SDMusicInfoDao;
import com.cylerix.core.dao.model.CollectMusicInfo;
import com.cylerix.core.dao.model.DownLoadMusicInfo;
import com.cylerix.core.dao.model.DownLoadSoundInfo;
import com.cylerix.core.dao.model.ExtractMusicInfo;
import com.cylerix.core.dao.model.SDMusicInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * checkInit, InitCallBack and getRequestHead are used unqualified here and come from
 * CoreServiceModule.
 */
public class MusicModule extends CoreServiceModule {

  //添加收藏歌曲
  public void addCollectMusic(CollectMusicInfo collect) {
    // With no session the insert is dropped silently. The single entity is wrapped in an array so
    // it goes through the transactional batch insert, and a row with the same key is overwritten.
    if (getCollectMusicInfoDao() == null) {
      return;
    }
    getCollectMusicInfoDao().insertOrReplaceInTx(new CollectMusicInfo[]{collect});
  }

  //添加下载歌曲
  public void addDownLoadMusic(DownLoadMusicInfo downLoad) {
    if (getDownLoadMusicInfoDao() == null) {
      return;
    }
    getDownLoadMusicInfoDao().insertOrReplaceInTx(new DownLoadMusicInfo[]{downLoad});
  }

  //添加下载音效
  public void addDownLoadSound(DownLoadSoundInfo downLoadSound) {
    if (getDownLoadSoundInfoDao() == null) {
      return;
    }
    getDownLoadSoundInfoDao().insertOrReplaceInTx(new DownLoadSoundInfo[]{downLoadSound});
  }

  // 添加自提取歌曲
  public void addExtractMusic(ExtractMusicInfo extractMusic) {
    if (getExtractMusicInfoDao() == null) {
      return;
    }
    getExtractMusicInfoDao().insertOrReplaceInTx(new ExtractMusicInfo[]{extractMusic});
  }

  //添加sd卡提取歌曲
  public void addSDMusic(SDMusicInfo sdMusic) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return;
    }
    dao.insertOrReplaceInTx(new SDMusicInfo[]{sdMusic});
  }

  //修改波形
  public void updateSDMusicWave(SDMusicInfo musicInfo, String musicPath) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return;
    }
    // Only the wave is taken from musicInfo. The stored row is looked up by musicPath, and every
    // other stored field is kept. If no row has that path, nothing is written.
    SDMusicInfo sdMusicInfo = getSDMusic(musicPath);
    if (sdMusicInfo != null) {
      sdMusicInfo.setMusicWave(musicInfo.getMusicWave());
      dao.insertOrReplace(sdMusicInfo);
    }
  }

  //添加sd卡提取歌曲批量
  public void addSDMusicList(List<SDMusicInfo> sdMusicInfo) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return;
    }
    // The whole list is written in one transaction, and each entity replaces any row with the same
    // key.
    dao.insertOrReplaceInTx(sdMusicInfo);
  }

  //删除收藏歌曲
  public void deleteCollectMusic(Long id) {
    if (getCollectMusicInfoDao() == null) {
      return;
    }
    // Deletes by the row's primary key.
    getCollectMusicInfoDao().deleteByKey(id);
  }

  //删除下载歌曲
  public void deleteDownLoadMusic(Long id) {
    if (getDownLoadMusicInfoDao() == null) {
      return;
    }
    getDownLoadMusicInfoDao().deleteByKey(id);
  }

  //删除下载歌曲批量
  public void deleteDownLoadMusicList(List<Long> ids) {
    if (getDownLoadMusicInfoDao() == null) {
      return;
    }
    // All ids are deleted in one transaction rather than one call per id.
    getDownLoadMusicInfoDao().deleteByKeyInTx(ids);
  }

  //删除下载音效
  public void deleteDownLoadSound(Long id) {
    if (getDownLoadSoundInfoDao() == null) {
      return;
    }
    getDownLoadSoundInfoDao().deleteByKey(id);
  }

  //删除下载音效批量
  public void deleteDownLoadSoundList(List<Long> ids) {
    if (getDownLoadSoundInfoDao() == null) {
      return;
    }
    getDownLoadSoundInfoDao().deleteByKeyInTx(ids);
  }

  //删除自提取歌曲id
  public void deleteExtractMusic(Long id) {
    if (getExtractMusicInfoDao() == null) {
      return;
    }
    getExtractMusicInfoDao().deleteByKey(id);
  }

  //删除自提取歌曲批量
  public void deleteExtractMusicList(List<Long> ids) {
    if (getExtractMusicInfoDao() == null) {
      return;
    }
    getExtractMusicInfoDao().deleteByKeyInTx(ids);
  }

  //删除sd卡提取歌曲id
  public void deleteSDMusic(Long id) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return;
    }
    dao.deleteByKey(id);
  }

  //删除sd卡提取歌曲路径
  public void deleteSDMusicByPath(String musicPath) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return;
    }
    // Deletes every row whose MusicPath equals musicPath, not just the first match.
    QueryBuilder<SDMusicInfo> queryBuilder = dao.queryBuilder();
    queryBuilder.where(SDMusicInfoDao.Properties.MusicPath.eq(musicPath));
    // Runs the delete as one SQL statement. Entities already loaded for those rows stay in the
    // session's identity scope, but later queries read the table and will not return the deleted
    // rows.
    queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
  }

  // 根据 收藏歌曲id 获取 收藏歌曲信息
  public CollectMusicInfo getCollectMusic(long id) {
    if (getCollectMusicInfoDao() == null) {
      return null;
    }
    QueryBuilder<CollectMusicInfo> queryBuilder = getCollectMusicInfoDao().queryBuilder();
    // Matches on the MusicId column, not on the row key that deleteCollectMusic uses. If several
    // rows share one music id, the first row the query returns wins.
    queryBuilder.where(CollectMusicInfoDao.Properties.MusicId.eq(id));
    List<CollectMusicInfo> list = queryBuilder.list();
    if (list != null && list.size() > 0) {
      return list.get(0);
    }
    return null;
  }

  // 获取 收藏归集表
  public List<CollectMusicInfo> getCollectMusicList() {
    if (getCollectMusicInfoDao() == null) {
      return new ArrayList<>();
    }
    QueryBuilder<CollectMusicInfo> queryBuilder = getCollectMusicInfoDao().queryBuilder();
    // Ascending add time, so the oldest collected song comes first.
    queryBuilder.orderAsc(CollectMusicInfoDao.Properties.MusicAddTime);
    return queryBuilder.list();
  }

  public final CollectMusicInfoDao getCollectMusicInfoDao() {
    // The session is fetched fresh on every call. Each caller of this accessor therefore re-runs
    // the lookup and must handle a null result.
    DaoSessionMusic session = CoreService.getInstance().getDbModule().getMusicDaoSession();
    if (session == null) {
      return null;
    }
    return session.getCollectMusicInfoDao();
  }

  //  根据 mp3  获取 下载导入歌曲信息
  public DownLoadMusicInfo getDownLoadMusic(String mp3) {
    if (getDownLoadMusicInfoDao() == null) {
      return null;
    }
    QueryBuilder<DownLoadMusicInfo> queryBuilder = getDownLoadMusicInfoDao().queryBuilder();
    // The mp3 argument is compared with the MusicPath column, so it must be the stored path
    // string.
    queryBuilder.where(DownLoadMusicInfoDao.Properties.MusicPath.eq(mp3));
    List<DownLoadMusicInfo> list = queryBuilder.list();
    if (list != null && list.size() > 0) {
      return list.get(0);
    }
    return null;
  }

  // 获取 下载导入表
  public List<DownLoadMusicInfo> getDownLoadMusicList() {
    if (getDownLoadMusicInfoDao() == null) {
      return new ArrayList<>();
    }
    QueryBuilder<DownLoadMusicInfo> queryBuilder = getDownLoadMusicInfoDao().queryBuilder();
    queryBuilder.orderAsc(DownLoadMusicInfoDao.Properties.MusicAddTime);
    // build().list() gives the same rows as queryBuilder.list(), oldest first.
    return queryBuilder.build().list();
  }

  public final DownLoadMusicInfoDao getDownLoadMusicInfoDao() {
    DaoSessionMusic session = CoreService.getInstance().getDbModule().getMusicDaoSession();
    if (session == null) {
      return null;
    }
    return session.getDownLoadMusicInfoDao();
  }

  //获取下载导入表，以歌曲路径为键
  public Map<String, DownLoadMusicInfo> getDownLoadMusicMap() {
    if (getDownLoadMusicInfoDao() == null) {
      // With no DAO an empty ArrayMap is returned; otherwise a HashMap is returned. Callers should
      // only rely on the Map interface.
      return new ArrayMap<>();
    }
    Map<String, DownLoadMusicInfo> map = new HashMap<>();
    // The query has no ordering, so if two rows share a path, the row that stays in the map
    // depends on the order the database returns them.
    List<DownLoadMusicInfo> list = getDownLoadMusicInfoDao().queryBuilder().list();
    for (DownLoadMusicInfo downLoadMusicInfo : list) {
      map.put(downLoadMusicInfo.getMusicPath(), downLoadMusicInfo);
    }
    return map;
  }

  // 获取 下载导入音效表
  public List<DownLoadSoundInfo> getDownLoadSoundList() {
    if (getDownLoadSoundInfoDao() == null) {
      return new ArrayList<>();
    }
    QueryBuilder<DownLoadSoundInfo> queryBuilder = getDownLoadSoundInfoDao().queryBuilder();
    queryBuilder.orderAsc(DownLoadSoundInfoDao.Properties.SoundAddTime);
    return queryBuilder.list();
  }

  public final DownLoadSoundInfoDao getDownLoadSoundInfoDao() {
    DaoSessionMusic session = CoreService.getInstance().getDbModule().getMusicDaoSession();
    if (session == null) {
      return null;
    }
    return session.getDownLoadSoundInfoDao();
  }

  //获取自提取表
  public List<ExtractMusicInfo> getExtractMusicList() {
    if (getExtractMusicInfoDao() == null) {
      return new ArrayList<>();
    }
    QueryBuilder<ExtractMusicInfo> queryBuilder = getExtractMusicInfoDao().queryBuilder();
    queryBuilder.orderAsc(ExtractMusicInfoDao.Properties.MusicAddTime);
    return queryBuilder.list();
  }

  //获取某天自提取歌曲的数量
  public int getExtractMusicCountByDay(String day) {
    if (getExtractMusicInfoDao() == null) {
      return 0;
    }
    QueryBuilder<ExtractMusicInfo> queryBuilder = getExtractMusicInfoDao().queryBuilder();
    // The day string must equal the stored MusicAddTimeDay value exactly, because this is a plain
    // equality match.
    queryBuilder.where(ExtractMusicInfoDao.Properties.MusicAddTimeDay.eq(day));
    // The count is taken by loading the matching rows, so three rows stored for the given day give
    // 3, and no match gives 0.
    List<ExtractMusicInfo> list = queryBuilder.list();
    if (list != null && list.size() > 0) {
      return list.size();
    }
    return 0;
  }

  public final ExtractMusicInfoDao getExtractMusicInfoDao() {
    DaoSessionMusic session = CoreService.getInstance().getDbModule().getMusicDaoSession();
    if (session == null) {
      return null;
    }
    return session.getExtractMusicInfoDao();
  }

  //获取自提取表，以歌曲路径为键
  public Map<String, ExtractMusicInfo> getExtractMusicMap() {
    if (getExtractMusicInfoDao() == null) {
      return new HashMap<>();
    }
    Map<String, ExtractMusicInfo> map = new HashMap<>();
    QueryBuilder<ExtractMusicInfo> queryBuilder = getExtractMusicInfoDao().queryBuilder();
    // Rows come oldest first, so for duplicate paths a later row overwrites an earlier one. For
    // example, path A added at times 1 and 2 maps to the time-2 row.
    queryBuilder.orderAsc(ExtractMusicInfoDao.Properties.MusicAddTime);
    List<ExtractMusicInfo> list = queryBuilder.list();
    for (ExtractMusicInfo extractMusicInfo : list) {
      map.put(extractMusicInfo.getMusicPath(), extractMusicInfo);
    }
    return map;
  }

  //更新自提取歌名
  public boolean updateExtractMusicTitle(Long id, String title) {
    if (getExtractMusicInfoDao() == null) {
      return false;
    }
    QueryBuilder<ExtractMusicInfo> queryBuilder = getExtractMusicInfoDao().queryBuilder();
    // Matches on the primary key, so at most one row is found.
    queryBuilder.where(ExtractMusicInfoDao.Properties.Id.eq(id));
    List<ExtractMusicInfo> list = queryBuilder.list();
    if (list != null && list.size() > 0) {
      ExtractMusicInfo musicInfo = list.get(0);
      musicInfo.setMusicTitle(title);
      // The whole loaded entity is written back with only the title changed. The result is true
      // only when the row existed and was rewritten.
      getExtractMusicInfoDao().insertOrReplaceInTx(new ExtractMusicInfo[]{musicInfo});
      return true;
    }
    return false;
  }

  //获取sd卡提取歌曲
  public SDMusicInfo getSDMusic(String musicPath) {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return null;
    }
    QueryBuilder<SDMusicInfo> queryBuilder = dao.queryBuilder();
    // Same path lookup used by updateSDMusicWave. When paths repeat, the first returned row is
    // used.
    queryBuilder.where(SDMusicInfoDao.Properties.MusicPath.eq(musicPath));
    List<SDMusicInfo> list = queryBuilder.list();
    if (list != null && list.size() > 0) {
      return list.get(0);
    }
    return null;
  }

  //获取sd卡提取歌曲
  public List<SDMusicInfo> getSDMusicList() {
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return new ArrayList<>();
    }
    QueryBuilder<SDMusicInfo> queryBuilder = dao.queryBuilder();
    queryBuilder.orderAsc(SDMusicInfoDao.Properties.MusicAddTime);
    return queryBuilder.list();
  }

  //获取sd卡提取歌曲
  public ArrayMap<String, SDMusicInfo> getSDMusicArrayMap() {
    // ArrayMap does not keep insertion order, so the ascending sort only decides which duplicate
    // path wins, which is the newest. The map is created up front so the no-DAO case returns it
    // empty.
    ArrayMap<String, SDMusicInfo> map = new ArrayMap<>();
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return map;
    }
    QueryBuilder<SDMusicInfo> queryBuilder = dao.queryBuilder();
    queryBuilder.orderAsc(SDMusicInfoDao.Properties.MusicAddTime);
    List<SDMusicInfo> list = queryBuilder.list();
    for (SDMusicInfo sdMusicInfo : list) {
      map.put(sdMusicInfo.getMusicPath(), sdMusicInfo);
    }
    return map;
  }

  //获取sd卡提取歌曲表，以歌曲路径为键
  public Map<String, SDMusicInfo> getSDMusicMap() {
    Map<String, SDMusicInfo> map = new HashMap<>();
    AbstractDao dao = getSDMusicInfoDao();
    if (dao == null) {
      return map;
    }
    QueryBuilder<SDMusicInfo> queryBuilder = dao.queryBuilder();
    // Unordered, unlike getSDMusicArrayMap, so with duplicate paths the surviving row is not tied
    // to add time.
    List<SDMusicInfo> list = queryBuilder.list();
    for (SDMusicInfo sdMusicInfo : list) {
      map.put(sdMusicInfo.getMusicPath(), sdMusicInfo);
    }
    return map;
  }

  public final SDMusicInfoDao getSDMusicInfoDao() {
    DaoSessionMusic session = CoreService.getInstance().getDbModule().getMusicDaoSession();
    if (session == null) {
      return null;
    }
    return session.getSDMusicInfoDao();
  }

  // 标签列表
  public void getMusicCategory(final ApiCallback<MusicRs> callback) {
    // The endpoint path is passed to checkInit, and the request is only built inside its callback
    // once checkInit reports success.
    checkInit("/material/musicCategoryList", new InitCallBack() {

      @Override
      public void onResult(int code) {
        // A non-zero code skips the request and is forwarded with null data, so callers must
        // handle a null MusicRs.
        if (code != 0) {
          callback.onResult(code, null);
          return;
        }
        // The category list needs no parameters, so an empty map is sent along with the request
        // head.
        HashMap<String, Object> params = new HashMap<>();
        // Both subscribeOn and observeOn use the io scheduler, so the request runs and
        // DefaultResponseCallback is invoked on an RxJava io thread. Any UI work must be moved to
        // the main thread by the caller.
        ApiClient.getDataService().getMusicCategory(MusicModule.this.getRequestHead(), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DefaultResponseCallback<MusicRs>(callback) {
            });
      }
    });
  }

  // 分类歌曲
  public void getMusicList(final int pageNo, final int categoryId, final ApiCallback<MusicRs> callback) {
    checkInit("/material/musicList", new InitCallBack() {

      @Override
      public void onResult(int code) {
        if (code != 0) {
          callback.onResult(code, null);
          return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // page_no and category_id are the request keys. Both int values are boxed into the Object
        // map as passed, with no range checks.
        params.put("page_no", pageNo);
        params.put("category_id", categoryId);

        ApiClient.getDataService().getMusic(MusicModule.this.getRequestHead(), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DefaultResponseCallback<MusicRs>(callback) {
            });
      }
    });
  }

  // 标签列表
  public void getSoundCategory(final ApiCallback<MusicRs> callback) {
    // Same flow as getMusicCategory, but for the sound-effect category endpoint.
    checkInit("/material/soundEffectCategoryList", new InitCallBack() {

      @Override
      public void onResult(int code) {
        if (code != 0) {
          callback.onResult(code, null);
          return;
        }
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getDataService().getSoundCategory(MusicModule.this.getRequestHead(), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DefaultResponseCallback<MusicRs>(callback) {
            });
      }
    });
  }

  // 分类音效
  public void getSoundList(final int pageNo, final int categoryId, final ApiCallback<MusicRs> callback) {
    // Same flow as getMusicList, using the sound-effect list endpoint and getSound.
    checkInit("/material/soundEffectList", new InitCallBack() {

      @Override
      public void onResult(int code) {
        if (code != 0) {
          callback.onResult(code, null);
          return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Uses the same page_no and category_id keys as the music list request.
        params.put("page_no", pageNo);
        params.put("category_id", categoryId);

        // Results are delivered on an io thread, as in the other remote calls.
        ApiClient.getDataService().getSound(MusicModule.this.getRequestHead(), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new DefaultResponseCallback<MusicRs>(callback) {
            });
      }
    });
  }
}
