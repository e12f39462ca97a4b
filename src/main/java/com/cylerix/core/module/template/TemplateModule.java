/*
 * Wraps the template network requests and a local greenDAO cache of templates the user has used or
 * favourited. Recent ("history") rows are mirrored in the in-memory cacheMap, which
 * loadCacheIfEmpty fills lazily and which saveCache and addRecentCache clear and refill after each
 * write, so the map matches the database. Favourites go only to the database. Requests that need
 * initialisation first pass through checkInit and report its error code to the callback. Other
 * loaders only build the parameter map and return the service Observable, leaving the subscription
 * and its threads to the caller.
 */
package com.cylerix.core.module.template;

import android.text.TextUtils;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.NewestTemplateEntities;
import com.cylerix.core.api.entities.RecommendTemplateEntities;
import com.cylerix.core.api.entities.SortEntities;
import com.cylerix.core.api.entities.TemplateDetailsEntities;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.core.dao.TemplateCacheDao;
import com.cylerix.core.dao.model.TemplateCache;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.share.SafeParser;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Template module
 */
public class TemplateModule extends CoreServiceModule {
    /**
     * Codes written to TemplateCache.DataType; the cache methods here use TYPE_HISTORY for
     * recently used templates and TYPE_FAVORITE for favourites.
     */
    public static int TYPE_MEDIA = 1;
    public static int TYPE_SORT = 2;
    public static int TYPE_HISTORY = 3;
    public static int TYPE_FAVORITE = 4;

    /**
     * Last successful recommendation result; it stays null until loadRecommendTemplates succeeds
     * once.
     */
    public RecommendTemplateEntities recommendEntities;

    /**
     * History rows keyed by template id. Hashtable methods are synchronized, which matters because
     * request callbacks here run on RxJava io threads.
     */
    public Hashtable<Long, TemplateCache> cacheMap = new Hashtable<>();


    /**
     * Loads the recommended templates and keeps the result in memory.
     *
     * @param callback receives the result
     */
    public void loadRecommendTemplates(final ApiCallback<RecommendTemplateEntities> callback) {
        checkInit("/material/templateRecommend", new CoreServiceModule.InitCallBack() {
            @Override
            public void onResult(int errorCode) {
                // A non-zero init code ends the call here with a null result, and no request is
                // sent.
                if (0 != errorCode) {
                    callback.onResult(errorCode, null);
                    return;
                }

                HashMap<String, Object> map = new HashMap<>();
                // Both subscribeOn and observeOn use the io scheduler, so transfer and the
                // callback run off the main thread.
                ApiClient.getDataService().loadRecommendTemplateList(getRequestHead(), map).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe(new DefaultResponseCallback<RecommendTemplateEntities>(callback) {
                            @Override
                            public RecommendTemplateEntities transfer(int netCode, String msg, int errorCode,
                                                                      BaseData<RecommendTemplateEntities> data) {
                                // Only a zero netCode stores the datasets, so a failed request
                                // leaves the previous recommendation in place.
                                if (netCode == 0) {
                                    recommendEntities = data.getDatasets();
                                }
                                // The superclass still builds the value handed to the callback;
                                // this override only captures a copy on the way.
                                return super.transfer(netCode, msg, errorCode, data);
                            }
                        });
            }
        });

    }

    /**
     * Returns null until a recommendation load has succeeded.
     */
    public RecommendTemplateEntities getRecommendEntities() {
        return recommendEntities;
    }

    /**
     * Loads a page of template categories.
     *
     * @param type      Type
     * @param pageIndex Page number
     */
    public Observable<BaseData<SortEntities>> loadTemplateSorts(final int type, int pageIndex) {
        // Sets no schedulers and does not subscribe: the caller must subscribe for the request to
        // run.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_no", pageIndex);
        map.put("type", type);
        return ApiClient.getDataService().loadTemplateSortList(getRequestHead(), map);
    }


    /**
     * Queries the cached templates of the given data type.
     *
     * @param dataType dataType
     * @return cached templates, newest update first
     */
    public List<TemplateCache> queryCachedTemplates(int dataType) {
        // With no DAO an empty, modifiable list is returned, so callers never get null.
        if (getCacheDao() == null) {
            return new ArrayList<>();
        }
        List<TemplateCache> models = new ArrayList<>();
        try {
            QueryBuilder<TemplateCache> builder = getCacheDao().queryBuilder();
            builder.where(TemplateCacheDao.Properties.DataType.eq(dataType));
            // Ascending order puts the oldest UpdateTime first; for example rows updated at 10, 30
            // and 20 come back as 10, 20, 30.
            builder.orderAsc(TemplateCacheDao.Properties.UpdateTime);
            models = builder.build().list();
        } catch (Exception e) {
            // A query failure is only printed, and the empty list created above is returned.
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Loads the details of a template.
     *
     * @param id              id
     */
    public Observable<BaseData<TemplateDetailsEntities>> loadTemplateDetails2(int id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        return ApiClient.getDataService().loadTemplateDetails(getRequestHead(), map);
    }

    /**
     * Loads the templates matching a number of pictures and videos.
     *
     * @param picCount        Image count
     * @param videoCount      Video count
     */
    public Observable<BaseData<TemplateEntities>> loadTemplatesByMedia(int picCount, int videoCount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("picture_count", picCount);
        map.put("video_count", videoCount);
        return ApiClient.getDataService().loadTemplateListByMedia(getRequestHead(), map);
    }

    /**
     * Loads a page of templates of a category.
     *
     * @param pageIndex    Page number
     * @param categoryId   CategoryId
     * @param categoryType CategoryType
     */
    public Observable<BaseData<TemplateEntities>> loadTemplatesByCategory(String categoryId, int pageIndex,
                                                                          int categoryType) {
        HashMap<String, Object> map = new HashMap<>();
        // The category id arrives as a String and is converted with SafeParser before it is sent.
        map.put("category_id", SafeParser.toInt(categoryId));
        map.put("category_type", categoryType);
        map.put("page_no", pageIndex);
        return ApiClient.getDataService().loadTemplateList(getRequestHead(), map);
    }


    /**
     * Loads a page of templates of an author.
     *
     * @param pageIndex Page number
     * @param authorId  AuthorId
     */
    public Observable<BaseData<TemplateEntities>> loadTemplatesByAuthor(final int authorId, int pageIndex) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("author_id", authorId);
        map.put("page_no", pageIndex);
        return ApiClient.getDataService().loadTemplateAuthor(getRequestHead(), map);
    }

// ===========================================================================
// cache relevant method
// ===========================================================================

    public final TemplateCacheDao getCacheDao() {
        // Assumes the core service, its DB module and the video session exist; each is
        // dereferenced without a null check.
        return getCoreService().getDbModule().getVideoDaoSession().getTemplateCacheDao();
    }

    public boolean containsCache(long index) {
        // An empty map triggers a load from the database. If there are no history rows, every call
        // queries again.
        if (cacheMap.size() == 0) {
            loadCacheIfEmpty();
        }
        TemplateCache cache = cacheMap.get(index);
        return null != cache;
    }

    public final void loadCacheIfEmpty() {
        if (cacheMap.size() > 0) {
            return;
        }
        // Only TYPE_HISTORY rows are loaded, so favourites never appear in cacheMap.
        List<TemplateCache> cacheList = queryCachedTemplates(TYPE_HISTORY);
        for (TemplateCache cache : cacheList) {
            cacheMap.put(cache.getId(), cache);
        }
    }

    /**
     * Removes an entry from both cacheMap and the history rows, and returns the map's previous
     * entry for that id, or null if there was none.
     */
    public TemplateCache removeCacheEntry(TemplateCache entry) {
        if (null == entry || getCacheDao() == null) {
            return null;
        }
        // The passed entry is changed to TYPE_HISTORY first, so the delete below matches only the
        // history row with this id, never the favourite.
        entry.setDataType(TYPE_HISTORY);
        TemplateCache cache = cacheMap.get(entry.getId());
        cacheMap.remove(entry.getId());
        QueryBuilder<TemplateCache> builder = getCacheDao().queryBuilder();
        builder.where(TemplateCacheDao.Properties.Id.eq(entry.getId()), TemplateCacheDao.Properties.DataType.eq(entry.getDataType()));
        // Deletes directly in SQL and leaves any copies in greenDAO's identity scope attached.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        return cache;
    }

    /**
     * Stores a template as history while keeping its earlier UpdateTime if it was already cached,
     * so re-saving does not move it in the order.
     */
    public void saveCache(TemplateCache cache) {
        if (null == cache || getCacheDao() == null) {
            return;
        }
        cache.setDataType(TYPE_HISTORY);
        // Removal must come first: it returns the old entry whose UpdateTime is copied over, and
        // it clears the old row before the insert.
        TemplateCache entity = removeCacheEntry(cache);
        if (null != entity) {
            cache.setUpdateTime(entity.getUpdateTime());
        }
        getCacheDao().insertOrReplaceInTx(cache);
        // Clearing and reloading rebuilds cacheMap from the database, so the map reflects the row
        // just written.
        cacheMap.clear();
        loadCacheIfEmpty();
    }

    /**
     * Replaces the favourite row for this id and stamps it with the current time. cacheMap is left
     * unchanged because it holds history rows only.
     */
    public void saveFavorite(TemplateCache cache) {
        if (null == cache || getCacheDao() == null) {
            return;
        }
        cache.setDataType(TYPE_FAVORITE);
        cache.setUpdateTime(System.currentTimeMillis());
        QueryBuilder<TemplateCache> builder = getCacheDao().queryBuilder();
        builder.where(TemplateCacheDao.Properties.Id.eq(cache.getId()), TemplateCacheDao.Properties.DataType.eq(TYPE_FAVORITE));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        getCacheDao().insertOrReplaceInTx(cache);
    }


    /**
     * Unlike saveCache, this always stamps the current time, so the template counts as most
     * recently used in the UpdateTime order.
     */
    public void addRecentCache(TemplateCache cache) {
        if (null == cache || getCacheDao() == null) {
            return;
        }
        cache.setDataType(TYPE_HISTORY);
        cache.setUpdateTime(System.currentTimeMillis());
        removeCacheEntry(cache);
        getCacheDao().insertOrReplaceInTx(cache);
        cacheMap.clear();
        loadCacheIfEmpty();
    }

    /**
     * Checks whether a template newer than the last refresh time exists.
     *
     * @param callback receives true when there is a newer template
     */
    public void checkNewTemplate(final ApiCallback<Boolean> callback) {
        // Without an account token the method returns at once and the callback is never invoked.
        if (TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken())) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        ApiClient.getDataService().checkNewestTemplate(getRequestHead(), map).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new TransferNotRetResponseCallback<NewestTemplateEntities>() {
                    @Override
                    public BaseData<NewestTemplateEntities> transfer(int netCode, String msg, int errorCode,
                                                                     BaseData<NewestTemplateEntities> data) {
                        // Passes the response through unchanged so onResponse receives the raw
                        // data.
                        return data;
                    }

                    @Override
                    public void onResponse(int netCode, String msg, int errorCode,
                                           BaseData<NewestTemplateEntities> data) {
                        super.onResponse(netCode, msg, errorCode, data);
                        // The callback runs only for a zero netCode with data present; failures
                        // produce no callback.
                        if (netCode == 0 && data != null) {
                            long mCreateTime = data.getDatasets().entities.createTime;
                            // The server's newest creation time is stored every time, whether or
                            // not it counts as new.
                            ConfigMng.getInstance().putLong2("key_shop_new_template_time", mCreateTime);
                            ConfigMng.getInstance().apply();
                            long mOldCreateTime = ConfigMng.getInstance()
                                    .getLong("key_shop_new_template_refresh_time", 0L);
                            // It counts as new when it is later than the stored refresh time,
                            // which defaults to 0. For example, 200 against a stored 150 gives
                            // true, and with no stored refresh time any positive time gives true.
                            boolean isNew = mCreateTime > mOldCreateTime;
                            callback.onResult(netCode, isNew);
                        }

                    }
                });
    }

    /**
     * Receives checkInit's result code. A non-zero code ends the call with a null result and sends
     * no feedback.
     */
    private void submitFeedback(ApiCallback<JsonObject> callback, String content, ArrayList<String> options, int templateId, int errorCode) {
        if (errorCode != 0) {
            callback.onResult(errorCode, null);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("options", options);
        map.put("template_id", templateId);
        ApiClient.getDataService().templateFeedbackSubmit(getRequestHead(), map).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new DefaultResponseCallback<>(callback));
    }


    public void sendTemplateFeedback(int templateId, ArrayList<String> options, String content, ApiCallback<JsonObject> callback) {
        // The lambda runs after initialisation for this path and forwards the init code to
        // submitFeedback, which decides whether to send.
        checkInit("/sys/templateFeedback", errorCode -> submitFeedback(callback, content, options, templateId, errorCode));
    }

}
