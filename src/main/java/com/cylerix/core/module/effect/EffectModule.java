/*
 * Serves special-effect data from two sources: network requests built through ApiClient with
 * getRequestHead, and a greenDAO table of EffectDBInfo rows keyed by index and grouped by sortId.
 * Reads by sortId go through effectMapCache, a per-sortId map built lazily from the table. Within
 * this class, replaceEffects is the only call that drops a cache entry, which makes the next read
 * reload from the table.
 */
package com.cylerix.core.module.effect;

import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.EffectEntities;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.api.entities.TransferEffectEntities;
import com.cylerix.core.dao.EffectDBInfoDao;
import com.cylerix.core.dao.model.EffectDBInfo;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.share.SafeParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.greendao.query.QueryBuilder;

public class EffectModule extends CoreServiceModule {

    public ConcurrentHashMap<String, ArrayMap<Long, EffectDBInfo>> effectMapCache = new ConcurrentHashMap<>();

    public Observable<BaseData<SortEntities>> loadSortList() {
        HashMap<String, Object> params = new HashMap<>();
        return ApiClient.getDataService().loadEffectSortList(getRequestHead(), params);
    }

    public void loadEffectRelation(String packageName, ApiCallback<TransferEffectEntities> callback) {
        String path = "/material/v2/specialEffectRelation";
        // checkInit reports a code for the path, and the request runs only inside that callback,
        // with packageName sent as the url parameter.
        checkInit(path, code -> queryEffectByUrl(callback, packageName, code));
    }

    private void queryEffectByUrl(ApiCallback callback, String url, int code) {
        // A non-zero code goes to the callback with null data, and no request is made.
        if (code != 0) {
            callback.onResult(code, null);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("url", url);
        // Both subscribe and observe use the io scheduler, so DefaultResponseCallback, and with it
        // the caller's callback, runs off the main thread.
        ApiClient.getDataService().queryNewEffect(getRequestHead(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback(callback));
    }

    public void updateLocalPath(int resId, String localPath) {
        org.greenrobot.greendao.AbstractDao dbManager = getEffectDao();
        QueryBuilder<EffectDBInfo> queryBuilder = dbManager.queryBuilder();
        queryBuilder.where(EffectDBInfoDao.Properties.Index.eq(SafeParser.toLong(resId)));
        // unique() gives null when no row has this index, so an unknown resId changes nothing;
        // otherwise the row is written back with its new path.
        EffectDBInfo effectDBInfo = queryBuilder.build().unique();
        if(effectDBInfo != null) {
            effectDBInfo.setLocalPath(localPath);
            dbManager.insertOrReplaceInTx(effectDBInfo);
        }
    }

    public void deleteBySortId(String sortId) {
        QueryBuilder<EffectDBInfo> queryBuilder = getEffectDao().queryBuilder();
        queryBuilder.where(EffectDBInfoDao.Properties.SortId.eq(sortId));
        // Removes all rows of the sort in one SQL delete, without detaching entity objects the DAO
        // session already holds.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public final EffectDBInfoDao getEffectDao() {
        return getCoreService().getDbModule().getVideoDaoSession().getEffectDBInfoDao();
    }

    public List<EffectDBInfo> getEffectsBySortId(String sortId) {
        QueryBuilder<EffectDBInfo> queryBuilder = getEffectDao().queryBuilder();
        queryBuilder.where(EffectDBInfoDao.Properties.SortId.eq(sortId));
        return queryBuilder.build().list();
    }

    public ArrayMap<Long, EffectDBInfo> getEffectMapBySortId(String sortId) {
        // An empty result still caches an empty, non-null map, so later calls return it without
        // querying. When rows share an index, only the last one listed is kept.
        if(effectMapCache.get(sortId) != null) {
            return effectMapCache.get(sortId);
        } else {
            ArrayMap<Long, EffectDBInfo> map = new ArrayMap<>();
            List<EffectDBInfo> list = getEffectsBySortId(sortId);
            for(EffectDBInfo info: list) {
                Long index = info.getIndex();
                map.put(index, info);
            }
            effectMapCache.put(sortId, map);
            return map;
        }
    }

    public void replaceEffects(String sortId, ArrayList<EffectDBInfo> effectList) {
        getEffectDao().insertOrReplaceInTx(effectList);
        // sortId is used only to clear the cache; the rows keep whatever sortId they carry.
        effectMapCache.remove(sortId);
    }

    public Observable<BaseData<EffectEntities>> loadEffectList2(String categoryId, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", SafeParser.toInt(categoryId));
        params.put("page_no", page);
        return ApiClient.getDataService().loadEffectList(getRequestHead(), params);
    }
}
