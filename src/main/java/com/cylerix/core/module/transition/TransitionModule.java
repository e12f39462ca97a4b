/*
 * Serves transition data by fetching sort lists and paged transition lists from the remote data
 * service and by storing TransitionDBInfo rows in the video greenDAO session. getIndexMapBySortId
 * builds an index-to-row map per sortId from listBySortId and keeps it in transitionCache until
 * saveTransitions drops that sortId's entry after writing. loadTransitionRelation first goes
 * through checkInit, whose result code decides whether requestNewTransition fails fast or sends
 * the query on the io scheduler.
 */
package com.cylerix.core.module.transition;

import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.api.entities.TransferTransitionEntities;
import com.cylerix.core.api.entities.TransitionEntities;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.TransitionDBInfoDao;
import com.cylerix.core.dao.model.TransitionDBInfo;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.share.SafeParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Filename: TransitionModule
 * Usage: 转场
 */
public class TransitionModule extends CoreServiceModule {

    /**
     * Outer map keyed by sortId, each value mapping a row's index to its row; only
     * getIndexMapBySortId fills it and only saveTransitions removes entries.
     */
    public ConcurrentHashMap<String, ArrayMap<Long, TransitionDBInfo>> transitionCache = new ConcurrentHashMap<>();

    /**
     * 请求转场分类列表.
     */
    public Observable<BaseData<SortEntities>> getSortList() {
        // Empty parameter map, so the request carries nothing but the request head.
        HashMap<String, Object> map = new HashMap<>();
        Observable<BaseData<SortEntities>> flowable =
                ApiClient.getDataService().loadTransitionSortList(getRequestHead(), map);
        return flowable;
    }

    /**
     * 拉取所有转场列表
     */
    public void loadTransitionRelation(final String dependParams, final ApiCallback<TransferTransitionEntities> apiCallback) {
        // checkInit hands an error code to the lambda, and requestNewTransition turns any nonzero
        // code into an immediate failure result.
        checkInit("/material/v2/transitionRelation", errCode -> requestNewTransition(apiCallback, dependParams, errCode));
    }

    /**
     * Finds the one row whose Index equals the given index and rewrites its localPath; with no
     * match nothing changes, and greenDAO's unique() throws if more than one row matches.
     */
    public void updateLocalPath(int index, String localPath) {
        TransitionDBInfoDao dao = getTransitionDao();
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where(TransitionDBInfoDao.Properties.Index.eq(SafeParser.toLong(index)));
        TransitionDBInfo transitionDBInfo = (TransitionDBInfo) queryBuilder.build().unique();
        if (transitionDBInfo != null) {
            transitionDBInfo.setLocalPath(localPath);
            // insertOrReplace writes the whole entity back under its primary key, not just the
            // changed column.
            dao.insertOrReplaceInTx(transitionDBInfo);
        }
    }

    /**
     * Bulk delete in SQL; executeDeleteWithoutDetachingEntities leaves already loaded entity
     * objects attached to the DAO identity scope.
     */
    public void deleteBySortId(String sortId) {
        QueryBuilder query = getTransitionDao().queryBuilder();
        query.where(TransitionDBInfoDao.Properties.SortId.eq(sortId));
        query.buildDelete().executeDeleteWithoutDetachingEntities();
    }


    public final TransitionDBInfoDao getTransitionDao() {
        DaoSessionVideo daoSession = getCoreService().getDbModule().getVideoDaoSession();
        return daoSession.getTransitionDBInfoDao();
    }

    public List<TransitionDBInfo> listBySortId(String sortId) {
        QueryBuilder query = getTransitionDao().queryBuilder();
        query.where(TransitionDBInfoDao.Properties.SortId.eq(sortId));
        return query.build().list();
    }

    /**
     * On a miss, each row of the sortId is keyed by its index, and a later row with the same index
     * replaces an earlier one; for example rows with indexes 3 and 5 give a two-entry map, which
     * is then cached.
     */
    public ArrayMap<Long, TransitionDBInfo> getIndexMapBySortId(String sortId) {
        if (transitionCache.get(sortId) != null) {
            return transitionCache.get(sortId);
        }
        ArrayMap<Long, TransitionDBInfo> result = new ArrayMap<>();
        List<TransitionDBInfo> list = listBySortId(sortId);
        for (TransitionDBInfo info : list) {
            result.put(info.getIndex(), info);
        }

        transitionCache.put(sortId, result);
        return result;
    }

    /**
     * Writing before removing the cache entry makes the next getIndexMapBySortId for this sortId
     * reread the table; entries for other sortIds stay as they are even if the entities carry
     * them.
     */
    public void saveTransitions(String sortId, ArrayList<TransitionDBInfo> entities) {
        TransitionDBInfoDao dao = getTransitionDao();
        dao.insertOrReplaceInTx(entities);
        transitionCache.remove(sortId);
    }

    /**
     * 请求转场列表
     */
    public Observable<BaseData<TransitionEntities>> loadTransitionList2(String categoryId,
                                                                 int pageNo) {
        HashMap<String, Object> param = new HashMap<>();
        // The category id travels as a number, so the string is parsed through SafeParser first.
        param.put("category_id", SafeParser.toInt(categoryId));
        param.put("page_no", pageNo);
        return ApiClient.getDataService().loadTransitionList(getRequestHead(), param);
    }

    /**
     * App: 资源管理-获取后台转场信息
     */
    private void requestNewTransition(final ApiCallback<TransferTransitionEntities> apiCallback,
                                      final String dependParams, final int errCode) {
        // A nonzero init code is passed straight through with null data, and no request is made.
        if (errCode != 0) {
            apiCallback.onResult(errCode, null);
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("url", dependParams);

        // Both subscription and delivery use the io scheduler, so apiCallback is called off the
        // main thread.
        ApiClient.getDataService().queryNewTransition(getRequestHead(), param)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback(apiCallback));
    }
}
