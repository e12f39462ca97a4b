/*
 * Mirrors the effect module for filters. It holds ApiClient requests for sort and filter lists, a
 * greenDAO table of FilterDBInfo rows keyed by index and grouped by sortId, and filterMapCache, a
 * lazily built per-sortId map that replaceFilters clears.
 */
package com.cylerix.core.module.filter;

import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.entities.FilterEntities;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.dao.FilterDBInfoDao;
import com.cylerix.core.dao.model.FilterDBInfo;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.share.SafeParser;

import io.reactivex.Observable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class FilterModule extends CoreServiceModule {

    public ConcurrentHashMap<String, ArrayMap<Long, FilterDBInfo>> filterMapCache = new ConcurrentHashMap<>();


    public void deleteBySortId(String sortId) {
        QueryBuilder<FilterDBInfo> queryBuilder = getFilterDao().queryBuilder();
        queryBuilder.where(FilterDBInfoDao.Properties.SortId.eq(sortId));
        // Bulk delete through one SQL statement; entity objects the DAO session holds stay
        // attached.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public final FilterDBInfoDao getFilterDao() {
        return getCoreService().getDbModule().getVideoDaoSession().getFilterDBInfoDao();
    }

    public List<FilterDBInfo> getFiltersBySortId(String sortId) {
        QueryBuilder<FilterDBInfo> queryBuilder = getFilterDao().queryBuilder();
        queryBuilder.where(FilterDBInfoDao.Properties.SortId.eq(sortId));
        return queryBuilder.build().list();
    }

    public ArrayMap<Long, FilterDBInfo> getFilterMapBySortId(String sortId) {
        // A cache hit happens whenever a map exists, including an empty one from a sort with no
        // rows. On a miss, every row is put under its index, and a later duplicate replaces an
        // earlier one.
        if(filterMapCache.get(sortId) != null) {
            return filterMapCache.get(sortId);
        } else {
            ArrayMap<Long, FilterDBInfo> map = new ArrayMap<>();
            List<FilterDBInfo> list = getFiltersBySortId(sortId);
            for(FilterDBInfo info: list) {
                Long index = info.getIndex();
                map.put(index, info);
            }
            filterMapCache.put(sortId, map);
            return map;
        }
    }

    public void replaceFilters(String sortId, ArrayList<FilterDBInfo> filterList) {
        // The transaction writes all rows or none; dropping the cache entry afterwards makes the
        // next getFilterMapBySortId rebuild from the table.
        getFilterDao().insertOrReplaceInTx(filterList);
        filterMapCache.remove(sortId);
    }

    public Observable<BaseData<FilterEntities>> loadFilterList2(String categoryId, int page) {
        HashMap<String, Object> params = new HashMap<>();
        // categoryId is converted by SafeParser.toInt and sent as category_id alongside page_no,
        // both as values in the map the data service receives.
        params.put("category_id", SafeParser.toInt(categoryId));
        params.put("page_no", page);
        return ApiClient.getDataService().loadFilterList(getRequestHead(), params);
    }

    public Observable<BaseData<SortEntities>> loadSortList() {
        HashMap<String, Object> params = new HashMap<>();
        return ApiClient.getDataService().loadFilterSortList(getRequestHead(), params);
    }

    public void updateLocalPath(int resId, String localPath) {
        AbstractDao dbManager = getFilterDao();
        QueryBuilder<FilterDBInfo> queryBuilder = dbManager.queryBuilder();
        queryBuilder.where(FilterDBInfoDao.Properties.Index.eq(SafeParser.toLong(resId)));
        // Null when no row has this index, so nothing is written; otherwise the new path is saved
        // through insertOrReplaceInTx.
        FilterDBInfo filterDBInfo = queryBuilder.build().unique();
        if(filterDBInfo != null) {
            filterDBInfo.setLocalPath(localPath);
            dbManager.insertOrReplaceInTx(filterDBInfo);
        }
    }
}
