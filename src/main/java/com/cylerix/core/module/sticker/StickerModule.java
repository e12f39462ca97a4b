/*
 * Keeps the local sticker records in the video DAO session, with a per-sortId map cache in front
 * of them. It also builds paged Giphy requests and the server's sticker list, category and
 * newest-sticker requests. getStickerDao throws NullPointerException while the session is
 * unavailable. The readers catch it and return null or an empty list, but saveSticker,
 * updateSticker, saveStickers and deleteBySortId let it propagate. saveSticker, updateSticker,
 * saveStickers and updateLocalPath drop the cache entry for the affected sortId, so getStickerMap
 * rebuilds it on the next read.
 */
package com.cylerix.core.module.sticker;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.GiphyApiClient;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.api.entities.GiphyBaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.GiphySearchEntities;
import com.cylerix.core.api.entities.NewestStickerEntities;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.api.entities.StickerEntities;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.StickerDBInfoDao;
import com.cylerix.core.dao.model.StickerDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.share.SafeParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class StickerModule extends CoreServiceModule {

    /**
     * Holds the per-sortId maps built by getStickerMap. The methods that save or update stored
     * stickers drop the entry for their sortId, so the next read rebuilds it from the database.
     */
    public ConcurrentHashMap<String, ArrayMap<Long, StickerDBInfo>> cache = new ConcurrentHashMap();

    /**
     * Returns stickers of the sortId whose IsDel is 0, least recently updated first; without a
     * session it returns an empty list.
     */
    public List<StickerDBInfo> getActiveBySortId(String sortId) {
        StickerDBInfoDao dao = null;
        try {
            dao = getStickerDao();
        } catch (NullPointerException e) {
            return new ArrayList<StickerDBInfo>();
        }

        QueryBuilder<StickerDBInfo> op = dao.queryBuilder();
        op.where(StickerDBInfoDao.Properties.SortId.eq(sortId), StickerDBInfoDao.Properties.IsDel.eq(0));
        op.orderAsc(StickerDBInfoDao.Properties.UpdateTime);

        return op.build().list();
    }

    /**
     * Matches an existing row by sortId plus localPath. With no match the sticker is inserted
     * whole. With a match, only updateTime, isDel and a non-null payStatus are copied onto the
     * stored row, and the sticker's other fields are ignored.
     */
    public void saveSticker(StickerDBInfo sticker) {
        StickerDBInfoDao dao = null;
        dao = getStickerDao();

        StickerDBInfo oldSticker = findBySortIdAndLocalPath(sticker.getSortId(), sticker.getLocalPath());
        if (oldSticker == null) {
            dao.insert(sticker);
        } else {
            oldSticker.setUpdateTime(System.currentTimeMillis());
            oldSticker.setIsDel(sticker.getIsDel());

            if (sticker.getPayStatus() != null)
                oldSticker.setPayStatus(sticker.getPayStatus());

            dao.update(oldSticker);
        }

        // ConcurrentHashMap.remove throws on a null key, hence the null check before dropping the
        // cache entry.
        if (sticker.getSortId() != null)
            cache.remove(sticker.getSortId());
    }

    /**
     * Drops the cache entry for the sortId argument rather than the sticker's own sortId, so the
     * caller must pass the matching one.
     */
    public void updateSticker(String sortId, StickerDBInfo sticker) {
        StickerDBInfoDao dao = null;
        dao = getStickerDao();

        dao.insertOrReplaceInTx(sticker);

        cache.remove(sortId);
    }

    /**
     * Writes the whole list in one transaction, replacing rows with equal keys, then invalidates
     * one cache entry for the given sortId.
     */
    public void saveStickers(String sortId, ArrayList<StickerDBInfo> stickers) {
        StickerDBInfoDao dao = null;
        dao = getStickerDao();

        dao.insertOrReplaceInTx(stickers);

        cache.remove(sortId);
    }

    /**
     * Requests pages of 20 starting at currentPage * 20, so page 3 starts at 60; the same paging
     * is used by every Giphy call below.
     */
    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getEmojiDefList(int currentPage) {
        return GiphyApiClient.getDataService().loadEmojiDefList("YOUR_GIPHY_API_KEY", 20, currentPage * 20, "g");
    }

    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getGifDefList(int currentPage) {
        return GiphyApiClient.getDataService().loadGifDefList("YOUR_GIPHY_API_KEY", 20, currentPage * 20, "g");
    }

    /**
     * Search variant: adds the keyword and the current app language to the same paging.
     */
    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getGifList(String keyword, int currentPage) {
        return GiphyApiClient.getDataService().loadGifList("YOUR_GIPHY_API_KEY", keyword, 20, currentPage * 20, "g", LanguageUtil.getCurrentLanguage());
    }

    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getStickerDefList(int currentPage) {
        return GiphyApiClient.getDataService().loadStickerDefList("YOUR_GIPHY_API_KEY", 20, currentPage * 20, "g");
    }

    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getStickerList(String keyword, int currentPage) {
        return GiphyApiClient.getDataService().loadStickerList("YOUR_GIPHY_API_KEY", keyword, 20, currentPage * 20, "g", LanguageUtil.getCurrentLanguage());
    }

    /**
     * The string sortId is parsed to an int for category_id before being sent.
     */
    public Observable<BaseData<StickerEntities>> fetchStickerList(String sortId, int pageNo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category_id", SafeParser.toInt(sortId));
        params.put("page_no", pageNo);

        return ApiClient.getDataService().loadStickerList(getRequestHead(), params);
    }

    /**
     * pay_type is inverted from the flag: isVip false sends 1, and isVip true sends 0.
     */
    public Observable<BaseData<SortEntities>> fetchStickerSortList(boolean isVip, int pageNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("pay_type", !isVip ? 1 : 0);
        params.put("page_no", pageNo);
        return ApiClient.getDataService().loadStickerSortList(getRequestHead(), params);
    }

    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getTextDefList(int currentPage) {
        return GiphyApiClient.getDataService().loadTextDefList("YOUR_GIPHY_API_KEY", 20, currentPage * 20, "g");
    }

    public Observable<GiphyBaseData<List<GiphySearchEntities>>> getTextList(String keyword, int currentPage) {
        return GiphyApiClient.getDataService().loadTextList("YOUR_GIPHY_API_KEY", keyword, 20, currentPage * 20, "g", LanguageUtil.getCurrentLanguage());
    }


    /**
     * Updates the sticker found by index and then drops the cache for that sticker's own sortId.
     * If no row has this index, nothing is written.
     */
    public void updateLocalPath(int index, String localPath) {
        StickerDBInfoDao dao = null;
        try {
            dao = getStickerDao();
        } catch (NullPointerException e) {
            return;
        }

        QueryBuilder<StickerDBInfo> op = dao.queryBuilder();
        op.where(StickerDBInfoDao.Properties.Index.eq(SafeParser.toLong(index)));
        StickerDBInfo item = op.build().unique();

        if (item != null) {
            item.setLocalPath(localPath);
            dao.insertOrReplaceInTx(item);
            if (item.getSortId() != null)
                cache.remove(item.getSortId());
        }

    }

    /**
     * Without an account token the method returns without calling apiCallback at all.
     */
    public void checkNewestSticker2(final ApiCallback<Boolean> apiCallback) {
        if (android.text.TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        ApiClient.getDataService().checkNewestSticker(getRequestHead(), params).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<NewestStickerEntities>() {
            @Override
            public void onResponse(int code, String message, int resp, BaseData<NewestStickerEntities> data) {
                super.onResponse(code, message, resp, data);

                // Only code 0 with data reaches apiCallback; for any other response apiCallback is
                // never called.
                if (code == 0 && data != null) {
                    // The server time is saved before the comparison. The result is true only if
                    // it is newer than the refresh time, which defaults to 0; for example, server
                    // 500 against an unset refresh time gives true.
                    long serverTime = data.getDatasets().entities.createTime;
                    ConfigMng.getInstance().putLong2("key_shop_new_sticker_time", serverTime);
                    ConfigMng.getInstance().apply();
                    long localTime = ConfigMng.getInstance().getLong("key_shop_new_sticker_refresh_time", 0L);
                    apiCallback.onResult(code, serverTime > localTime);
                }
            }

            @Override
            public BaseData<NewestStickerEntities> transfer(int code, String msg, int what, BaseData<NewestStickerEntities> data) {
                // Passes the response through unchanged for onResponse to inspect.
                return data;
            }
        });
    }

    /**
     * No session check here: the NullPointerException from getStickerDao reaches the caller.
     */
    public void deleteBySortId(String sortId) {
        QueryBuilder<StickerDBInfo> op = getStickerDao().queryBuilder();
        op.where(StickerDBInfoDao.Properties.SortId.eq(sortId));
        op.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Throws NullPointerException with an empty message when the video session is null; the try
     * blocks in this class catch it.
     */
    public final StickerDBInfoDao getStickerDao() throws NullPointerException {
        DaoSessionVideo daoSessionVideo = getCoreService().getDbModule().getVideoDaoSession();
        return Objects.requireNonNull(daoSessionVideo, "").getStickerDBInfoDao();
    }

    public StickerDBInfo findBySortIdAndUrl(String sortId, String url) {
        StickerDBInfoDao dao;
        try {
            dao = getStickerDao();
        } catch (NullPointerException e) {
            return null;
        }
        WhereCondition sql1 = StickerDBInfoDao.Properties.SortId.eq(sortId);
        WhereCondition sql2 = StickerDBInfoDao.Properties.Url.eq(url);
        // Detaching all entities clears greenDAO's identity scope, so the query returns rows
        // freshly loaded from the database rather than cached instances.
        dao.detachAll();
        QueryBuilder<StickerDBInfo> op = dao.queryBuilder();
        op.where(sql1, sql2);

        // unique() returns null when nothing matches and throws when the sortId and url pair
        // matches more than one row.
        return op.build().unique();
    }

    /**
     * Catches every exception, including the missing-session one, and returns an empty list.
     */
    public List<StickerDBInfo> getDownloadedStickers() {
        try {
            QueryBuilder<StickerDBInfo> op = getStickerDao().queryBuilder();
            op.where(StickerDBInfoDao.Properties.IsDownLoaded.eq(true));
            return op.build().list();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public StickerDBInfo findBySortIdAndLocalPath(String sortId, String localPath) {
        StickerDBInfoDao dao;
        try {
            dao = getStickerDao();
        } catch (NullPointerException e) {
            return null;
        }
        WhereCondition sql1 = StickerDBInfoDao.Properties.SortId.eq(sortId);
        WhereCondition sql2 = StickerDBInfoDao.Properties.LocalPath.eq(localPath);
        // Detaches cached entities so the row saveSticker edits is loaded fresh from the database.
        dao.detachAll();
        QueryBuilder<StickerDBInfo> op = dao.queryBuilder();
        op.where(sql1, sql2);

        return op.build().unique();
    }

    public List<StickerDBInfo> getStickersBySortId(String sortId) {
        StickerDBInfoDao dao = null;
        try {
            dao = getStickerDao();
        } catch (NullPointerException e) {
            return new ArrayList<StickerDBInfo>();
        }

        QueryBuilder<StickerDBInfo> op = dao.queryBuilder();
        op.where(StickerDBInfoDao.Properties.SortId.eq(sortId));

        return op.build().list();
    }

    /**
     * Returns the cached map instance itself, so callers share it. A null sortId throws, because
     * ConcurrentHashMap rejects null keys. Without a session the empty result is cached too, until
     * a write for that sortId drops it.
     */
    public ArrayMap<Long, StickerDBInfo> getStickerMap(String sortId) {
        if (cache.get(sortId) != null) {
            return cache.get(sortId);
        }

        ArrayMap<Long, StickerDBInfo> stickerMap = new ArrayMap<Long, StickerDBInfo>();
        List<StickerDBInfo> list = getStickersBySortId(sortId);
        for (StickerDBInfo clip : list) {
            stickerMap.put(clip.getIndex(), clip);
        }

        cache.put(sortId, stickerMap);

        return stickerMap;
    }

}
