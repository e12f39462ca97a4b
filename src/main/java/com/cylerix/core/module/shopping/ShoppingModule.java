/*
 * Stores purchase records (ShoppingAddInfo) and background entries (BackGroundDBInfo) in the video
 * DAO session, and issues the background and record requests to the server. Both DAO getters
 * return null while the session is unavailable. Each database method then does nothing or returns
 * false or an empty collection instead of failing. Of the network methods, only
 * requestBackgroundCategoryList waits for checkInit. checkNewRecord subscribes at once, and
 * fetchBackgroundList returns an unsubscribed Observable that the caller must subscribe to.
 */
package com.cylerix.core.module.shopping;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.api.entities.CheckNewRecord;
import com.cylerix.core.dao.BackGroundDBInfoDao;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.ShoppingAddInfoDao;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.dao.model.ShoppingAddInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.share.SafeParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.greendao.query.QueryBuilder;

public class ShoppingModule extends CoreServiceModule {

    /**
     * Returns null when the video session is not ready; every caller in this class checks for null
     * before querying.
     */
    public final ShoppingAddInfoDao getAddInfoDao() {
        DaoSessionVideo daoSessionVideo = CoreService.getInstance().getDbModule().getVideoDaoSession();

        if (daoSessionVideo == null) {
            return null;
        }

        ShoppingAddInfoDao addInfoDao = daoSessionVideo.getShoppingAddInfoDao();

        return addInfoDao;
    }

    /**
     * The whole list is written in one transaction, and a row with an existing key is overwritten;
     * without a DAO the list is dropped silently.
     */
    public void saveBackgroundList(ArrayList<BackGroundDBInfo> backgrounds) {
        BackGroundDBInfoDao dao = getBackgroundDao();

        if (dao == null) {
            return;
        }

        dao.insertOrReplaceInTx(backgrounds);
    }

    /**
     * True only when at least one record matches both type and sortId; a missing DAO counts as no
     * record.
     */
    public boolean hasAddInfo(int type, int sortId) {
        ShoppingAddInfoDao dao = getAddInfoDao();

        if (dao == null) {
            return false;
        }

        QueryBuilder<ShoppingAddInfo> op = dao.queryBuilder();
        op.where(ShoppingAddInfoDao.Properties.Type.eq(type), ShoppingAddInfoDao.Properties.SortId.eq(sortId));
        List<ShoppingAddInfo> addInfoList = op.build().list();

        if (addInfoList == null || addInfoList.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Keyed by sortId, so when several records share a sortId the last one in the list wins.
     * Because the list is ordered by ascending insert time, records for sortId 5 inserted at 100
     * and 200 leave the one from 200 in the map.
     */
    public Map<Integer, ShoppingAddInfo> getAddInfoMap(int type) {
        List<ShoppingAddInfo> addInfoList = getAddInfoList(type);
        Map<Integer, ShoppingAddInfo> addInfoMap = new HashMap<Integer, ShoppingAddInfo>();
        for (ShoppingAddInfo addInfo : addInfoList) {
            addInfoMap.put(addInfo.getSortId(), addInfo);
        }

        return addInfoMap;
    }

    /**
     * Never returns null from the fallback branches; the results are ordered oldest insert first,
     * which getAddInfoMap relies on.
     */
    public List<ShoppingAddInfo> getAddInfoList(int type) {
        ShoppingAddInfoDao dao = getAddInfoDao();

        if (dao == null) {
            return new ArrayList<ShoppingAddInfo>();
        }

        QueryBuilder<ShoppingAddInfo> op = dao.queryBuilder();
        if (op == null) {
            return new ArrayList<ShoppingAddInfo>();
        }

        op.where(ShoppingAddInfoDao.Properties.Type.eq(type));
        op.orderAsc(ShoppingAddInfoDao.Properties.InsertTime);

        return op.build().list();
    }

    /**
     * Does nothing when no background has this index, so a path can only be attached to an entry
     * that is already stored.
     */
    public void updateBackgroundLocalPath(int backgroundIndex, String localPath) {
        BackGroundDBInfoDao dao = getBackgroundDao();

        if (dao == null) {
            return;
        }

        QueryBuilder<BackGroundDBInfo> op = dao.queryBuilder();
        // The int index is turned into a long to match the Long keys this class reads back through
        // getIndex.
        op.where(BackGroundDBInfoDao.Properties.Index.eq(SafeParser.toLong(backgroundIndex)));
        // greenDAO's unique() returns null when there is no match and throws when more than one
        // row matches.
        BackGroundDBInfo bg = op.build().unique();

        if (bg != null) {
            bg.setLocalPath(localPath);
            // Writes the whole entity back, so any other field changed on bg is saved as well.
            dao.insertOrReplaceInTx(bg);
        }
    }

    /**
     * The insert time is stamped here, and getAddInfoList orders by it.
     */
    public void insertAddInfo(int type, int sortId, int payStatus) {
        ShoppingAddInfoDao dao = getAddInfoDao();

        if (dao == null) {
            return;
        }

        ShoppingAddInfo post = new ShoppingAddInfo();
        post.setType(type);
        post.setSortId(sortId);
        post.setPayStatus(payStatus);
        post.setInsertTime(System.currentTimeMillis());

        dao.insertOrReplaceInTx(post);
    }

    /**
     * Keeps only the listed BIds for this sortId. With stored BIds 1, 2 and 3 and ids [1, 3], only
     * 2 is deleted.
     */
    public void deleteBackgroundsBySortId(String sortId, ArrayList<Integer> ids) {
        BackGroundDBInfoDao dao = getBackgroundDao();

        if (dao == null) {
            return;
        }

        QueryBuilder<BackGroundDBInfo> op = dao.queryBuilder();
        op.where(BackGroundDBInfoDao.Properties.SortId.eq(sortId),
                BackGroundDBInfoDao.Properties.BId.notIn(ids));

        // Deletes in the database without detaching entities from greenDAO's identity scope, so
        // entity objects that are already loaded stay in memory.
        op.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Same null contract as getAddInfoDao: a null return means the video session is not ready.
     */
    public final BackGroundDBInfoDao getBackgroundDao() {
        DaoSessionVideo daoSessionVideo = CoreService.getInstance().getDbModule().getVideoDaoSession();

        if (daoSessionVideo == null) {
            return null;
        }

        BackGroundDBInfoDao backGroundDBInfoDao = daoSessionVideo.getBackGroundDBInfoDao();

        return backGroundDBInfoDao;
    }

    /**
     * A null or empty sortId skips the filter, so every stored background is returned.
     */
    public List<BackGroundDBInfo> getBackgroundList2(String sortId) {
        BackGroundDBInfoDao dao = getBackgroundDao();

        if (dao == null) {
            return new ArrayList<BackGroundDBInfo>();
        }

        QueryBuilder<BackGroundDBInfo> op = dao.queryBuilder();

        if (!TextUtils.isEmpty(sortId)) {
            op.where(BackGroundDBInfoDao.Properties.SortId.eq(sortId));
        }

        return op.build().list();
    }

    /**
     * Keyed by each background's index; if two rows share an index, the later one in the list
     * wins.
     */
    public ArrayMap<Long, BackGroundDBInfo> getBackgroundMap(String sortId) {
        ArrayMap<Long, BackGroundDBInfo> backgroundMap = new ArrayMap<Long, BackGroundDBInfo>();
        List<BackGroundDBInfo> list = getBackgroundList2(sortId);
        for (BackGroundDBInfo background : list) {
            backgroundMap.put(background.getIndex(), background);
        }
        return backgroundMap;
    }

    /**
     * The request is only sent after checkInit for this path reports code 0. Any other code
     * reaches callback with null data.
     */
    public void requestBackgroundCategoryList(final int payType, final int pageNo, final ApiCallback<BackgroundEntitises> callback) {

        checkInit("/material/backgroundCategoryList", new InitCallBack() {

            @Override
            public void onResult(int pResultCode) {
                if (pResultCode != 0) {
                    callback.onResult(pResultCode, null);
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("pay_type", payType);
                params.put("page_no", pageNo);

                // The request is subscribed to and observed on the io scheduler, so the response
                // is handled off the calling thread.
                ApiClient.getDataService().getBackgroundCategoryList(getRequestHead(), params).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<BackgroundEntitises>(callback) {

                    @Override
                    public BackgroundEntitises transfer(int code, String msg, int ret, BaseData<BackgroundEntitises> data) {
                        return super.transfer(code, msg, ret, data);
                    }
                });
            }
        });
    }


    /**
     * Nothing is sent until the caller subscribes; the caller also chooses the schedulers, and no
     * init check is made.
     */
    public Observable<BaseData<BackgroundEntitises>> fetchBackgroundList(int pageNo, int categoryId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_no", pageNo);
        params.put("category_id", categoryId);

        return ApiClient.getDataService().getBackgroundList(getRequestHead(), params);

    }

    /**
     * Sends immediately, without checkInit, and handles the response on the io scheduler.
     */
    public void checkNewRecord(long createTime, ApiCallback<CheckNewRecord> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("create_time", createTime);

        ApiClient.getDataService().getCheckNewRecord(getRequestHead(), params).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<CheckNewRecord>(callback) {

            @Override
            public CheckNewRecord transfer(int code, String msg, int ret, BaseData<CheckNewRecord> data) {
                return super.transfer(code, msg, ret, data);
            }
        });

    }


}
