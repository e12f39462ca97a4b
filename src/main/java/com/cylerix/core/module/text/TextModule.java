/*
 * Keeps locally stored fonts and text styles in greenDAO and wraps the font, style and flower-text
 * network requests. Most font queries are limited to the language LanguageUtil reports at the
 * moment of the call, and are ordered by UpdateTime or by OrderIndex. The list methods return an
 * empty list when no DAO is available, and the map builders key those lists by Index. styleCache
 * holds the style map after the first getStyleMap call; saveStyles clears it so the next call
 * reads the database again. addFontsFromPaths derives each new font's Index from its path and
 * numbers fonts after the current smallest OrderIndex.
 */
package com.cylerix.core.module.text;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.entities.TextFontDetailsEntities;
import com.cylerix.core.api.entities.TextFontEntities;
import com.cylerix.core.api.entities.TextFunnyWordEntities;
import com.cylerix.core.api.entities.TextStyleEntities;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.TextFontNewDBInfoDao;
import com.cylerix.core.dao.TextStyleDBInfoDao;
import com.cylerix.core.dao.model.TextFontNewDBInfo;
import com.cylerix.core.dao.model.TextStyleDBInfo;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.LanguageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.share.SafeParser;

import io.reactivex.Observable;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Text module
 */
public class TextModule extends CoreServiceModule {

    /**
     * Filled by getStyleMap and emptied by saveStyles. The field starts non-null, so only its size
     * decides whether it is used.
     */
    public ArrayMap<Long, TextStyleDBInfo> styleCache = new ArrayMap<>();


    /**
     * Lists the fonts of the current language, ordered by update time.
     */
    public List<TextFontNewDBInfo> listFontsByLanguage() {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        // The language is read on each call, so results change if the app language changes.
        builder.where(TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()));
        builder.orderAsc(TextFontNewDBInfoDao.Properties.UpdateTime);
        Query<TextFontNewDBInfo> query = builder.build();
        return query.list();
    }



    /**
     * Maps the fonts of the current language by index.
     *
     * @return :map<Long, TextFontNewDBInfo>
     */
    public ArrayMap<Long, TextFontNewDBInfo> mapFontsByLanguage() {
        // If two fonts share an Index, the later one in UpdateTime order replaces the earlier in
        // the map.
        List<TextFontNewDBInfo> resList = listFontsByLanguage();
        ArrayMap<Long, TextFontNewDBInfo> resMap = new ArrayMap<>();
        for (TextFontNewDBInfo font : resList) {
            resMap.put(font.getIndex(), font);
        }
        return resMap;
    }


    /**
     * Lists the fonts of the current language with font source 0, ordered by update time.
     */
    public List<TextFontNewDBInfo> listLocalFonts() {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        // Only FontSource 0 rows match. Fonts created by addFontsFromPaths get FontSource 1, so
        // they are not listed here.
        builder.where(
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.FontSource.eq(0)
        );
        builder.orderAsc(TextFontNewDBInfoDao.Properties.UpdateTime);
        Query<TextFontNewDBInfo> query = builder.build();
        return query.list();
    }
    /**
     * Lists the fonts of the current language, ordered by order index.
     *
     * @param type FontShow value to match, or -1 for all fonts
     */
    public List<TextFontNewDBInfo> listFontsByShow(Integer type) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        Query<TextFontNewDBInfo> query;
        // The argument is unboxed for this comparison, so a null type throws instead of meaning
        // all fonts.
        if (type != -1) {
            QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
            builder.where(
                    TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()),
                    TextFontNewDBInfoDao.Properties.FontShow.eq(type)
            );
            builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
            query = builder.build();
        } else {
            QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
            builder.where(
                    TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
            );
            builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
            query = builder.build();
        }
        return query.list();
    }


    /**
     * Maps the fonts returned by listLocalFonts by index.
     *
     * @return :map<Long, TextFontNewDBInfo>
     */
    public ArrayMap<Long, TextFontNewDBInfo> mapLocalFonts() {
        List<TextFontNewDBInfo> resList = listLocalFonts();
        ArrayMap<Long, TextFontNewDBInfo> resMap = new ArrayMap<>();
        for (TextFontNewDBInfo font : resList) {
            resMap.put(font.getIndex(), font);
        }
        return resMap;
    }

    /**
     * Maps all fonts of the current language by index.
     *
     * @return :map<Long, TextFontNewDBInfo>
     */
    public ArrayMap<Long, TextFontNewDBInfo> mapAllFonts() {
        // Passing -1 selects every font of the current language regardless of FontShow, ordered by
        // OrderIndex.
        List<TextFontNewDBInfo> resList = listFontsByShow(-1);
        ArrayMap<Long, TextFontNewDBInfo> resMap = new ArrayMap<>();
        for (TextFontNewDBInfo font : resList) {
            resMap.put(font.getIndex(), font);
        }
        return resMap;
    }


    /**
     * Returns the order index of the first font of the current language, or 0 if there is none.
     */
    public Integer getMinOrderIndex() {
        Integer minorderInIndex = 0;
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return minorderInIndex;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()));
        builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
        // Limit 1 keeps only the row with the smallest OrderIndex; each list() call below runs the
        // query again.
        builder.limit(1);
        Query<TextFontNewDBInfo> query = builder.build();
        if (query.list() != null && query.list().size() > 0) {
            // The query is ordered ascending, so this is the smallest OrderIndex; with no fonts
            // the value stays 0.
            minorderInIndex = query.list().get(0).getOrderIndex();
        }
        return minorderInIndex;
    }


    /**
     * Lists the fonts of the current language in a category.
     *
     * @param sortId Category id
     */
    public List<TextFontNewDBInfo> listFontsBySort(String sortId, Integer typePiclect) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.SortId.eq(sortId),
                TextFontNewDBInfoDao.Properties.FontShow.eq(typePiclect)
        );
        builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.build();
        return query.list();
    }



    public final TextStyleDBInfoDao getStyleDao() {
        DaoSessionVideo session = getCoreService().getDbModule().getVideoDaoSession();
        // A null session yields a null DAO, which the callers below check before querying.
        if (session == null) {
            return null;
        }
        return session.getTextStyleDBInfoDao();
    }

    /**
     * Lists the downloaded text styles.
     */
    public List<TextStyleDBInfo> listDownloadedStyles() {
        TextStyleDBInfoDao dao = getStyleDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextStyleDBInfo> builder = dao.queryBuilder();
        // Only rows marked downloaded are returned; updateStyleLocalPath sets this flag from
        // whether the path is empty.
        builder.where(TextStyleDBInfoDao.Properties.IsDownLoaded.eq(true));
        Query<TextStyleDBInfo> query = builder.build();
        return query.list();
    }

    /**
     * Lists all text styles.
     */
    public List<TextStyleDBInfo> listAllStyles() {
        TextStyleDBInfoDao dao = getStyleDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextStyleDBInfo> builder = dao.queryBuilder();
        Query<TextStyleDBInfo> query = builder.build();
        return query.list();
    }

    /**
     * Maps all text styles by index, using the in-memory cache when filled.
     */
    public ArrayMap<Long, TextStyleDBInfo> getStyleMap() {
        // A non-empty cache is returned as is, even if the database has since changed through
        // other methods.
        if (styleCache != null && styleCache.size() > 0) {
            return styleCache;
        }
        List<TextStyleDBInfo> resList = listAllStyles();
        ArrayMap<Long, TextStyleDBInfo> resMap = new ArrayMap<>();
        for (TextStyleDBInfo font : resList) {
            resMap.put(font.getIndex(), font);
        }
        // Only the first fill returns resMap itself; later calls return styleCache, a different
        // map with the same entries. If the table is empty, nothing is cached and each call
        // queries again.
        styleCache.putAll(resMap);
        return resMap;
    }

    /**
     * Inserts one font.
     *
     * @param style :Font
     */
    public void insertFont(TextFontNewDBInfo style) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        // insertOrReplace overwrites any row with the same key instead of failing on duplicates.
        dao.insertOrReplace(style);
    }

    /**
     * Inserts several fonts.
     *
     * @param fonts :fontlist
     */
    public void insertFonts(ArrayList<TextFontNewDBInfo> fonts) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        // Writes the whole list in one transaction.
        dao.insertOrReplaceInTx(fonts);
    }


    /**
     * Adds local fonts from their file paths.
     *
     * @param urls :Font paths
     *
     * @return the stored fonts
     */
    public ArrayList<TextFontNewDBInfo> addFontsFromPaths(ArrayList<String> urls) {

        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        ArrayList<TextFontNewDBInfo> fonts = new ArrayList<>();
        ArrayList<TextFontNewDBInfo> result = new ArrayList<>();
        // Numbering starts one past the current smallest OrderIndex. For example, if that is 3,
        // three paths get 4, 5 and 6 by list position, and the same applies to fonts already
        // stored.
        int orderIndex = getFirstOrderIndex() + 1;
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
            // A path's Index is its String hash, so the same path always maps to the same row for
            // a language.
            builder.where(
                    TextFontNewDBInfoDao.Properties.Index.eq(SafeParser.toLong(url.hashCode())),
                    TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
            );

            // unique() returns null when nothing matches and throws if more than one row matches.
            TextFontNewDBInfo font = builder.build().unique();
            if (font != null) {
                // Font already stored: refresh its order and update time
                font.setOrderIndex(orderIndex + i);
                font.setUpdateTime(System.currentTimeMillis());
                font.setFontLan(LanguageUtil.getCurrentLanguage());
                // Refreshing also moves an existing font into category "0" and sets FontShow 1,
                // matching the values given to new fonts below.
                font.setSortId("0");
                font.setFontShow(1);
                result.add(font);
                fonts.add(font);
            } else {
                // New local font
                File file = new File(url);
                TextFontNewDBInfo font2 = new TextFontNewDBInfo();
                font2.setIndex(SafeParser.toLong(url.hashCode()));
                String name = FileUtil.getFileNameWithoutExtension(url);
                // Names longer than five characters are cut to the first five, so a file name of
                // "Handwrite" is stored as "Handw".
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
                font2.setName(name);
                font2.setUrl(url);
                font2.setFontSource(1);
                font2.setFontShow(1);
                font2.setSortId("0");
                font2.setOrderIndex(orderIndex + i);
                font2.setUpdateTime(System.currentTimeMillis());
                font2.setFontLan(LanguageUtil.getCurrentLanguage());
                result.add(font2);
                fonts.add(font2);
            }
        }
        // Existing and new fonts are written together in one transaction. The returned list holds
        // the same objects that were written.
        insertFonts(fonts);
        return result;
    }


    /**
     * Saves text styles and clears the in-memory style cache.
     *
     * @param styles :styledata
     */
    public void saveStyles(ArrayList<TextStyleDBInfo> styles) {
        TextStyleDBInfoDao styleDao = getStyleDao();
        // The style DAO is used without a null check here.
        styleDao.insertOrReplaceInTx(styles);
        // Clearing makes the next getStyleMap reload from the database, so it includes the styles
        // just saved.
        styleCache.clear();
    }


    /**
     * Loads a page of flower texts.
     *
     * @param pageIndex : Page number
     */

    public Observable<BaseData<TextFunnyWordEntities>> loadFlowerTexts(int pageIndex) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_no", pageIndex);
        return ApiClient.getDataService().loadFlowerTextList(getRequestHead(), map);
    }

    /**
     * Loads the details of a font.
     *
     * @param id font id
     */
    public Observable<BaseData<TextFontDetailsEntities>> loadFontDetails(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        return ApiClient.getDataService().loadTextFontDetails(getRequestHead(), params);
    }

    /**
     * Loads a page of fonts.
     *
     * @param pageIndex  Page number
     * @param isQueryAll query_all flag
     * @param categoryId Category id
     */
    public Observable<BaseData<TextFontEntities>> loadFontList(int pageIndex, int isQueryAll, int categoryId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_no", pageIndex);
        // The query_all flag is sent as an int, not a boolean.
        params.put("query_all", isQueryAll);
        params.put("category_id", categoryId);
        return ApiClient.getDataService().loadTextFontList(getRequestHead(), params);
    }

    public Observable<BaseData<TextStyleEntities>> loadStyleList(int pageIndex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_no", pageIndex);
        return ApiClient.getDataService().loadTextStyleList(getRequestHead(), params);
    }

    /**
     * Updates the local path of a font of the current language.
     */
    public void updateFontLocalPath(final int id, String path) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        // The id is matched against Index, not FontId, within the current language only.
        builder.where(
                TextFontNewDBInfoDao.Properties.Index.eq(SafeParser.toLong(id)),
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
        );

        TextFontNewDBInfo font = builder.build().unique();
        if (font != null) {
            font.setLocalPath(path);
            // An empty or null path marks the font as not downloaded, so the same call both
            // records and clears a download.
            font.setIsDownLoaded(!TextUtils.isEmpty(path));
            dao.insertOrReplaceInTx(font);
        }
    }

    /**
     * Updates the local path of a text style.
     */
    public void updateStyleLocalPath(final int id, String path) {
        TextStyleDBInfoDao dao = getStyleDao();
        QueryBuilder<TextStyleDBInfo> builder = dao.queryBuilder();
        // Styles have no language column, so only Index is matched.
        builder.where(TextStyleDBInfoDao.Properties.Index.eq(SafeParser.toLong(id)));

        TextStyleDBInfo font = builder.build().unique();
        if (font != null) {
            font.setLocalPath(path);
            font.setIsDownLoaded(!TextUtils.isEmpty(path));
            dao.insertOrReplaceInTx(font);
        }

    }

    public void updateFontSortIds(Boolean isRec, String sortId, ArrayList<Integer> oldFontIdList) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        // isRec is unboxed here, so a null value throws.
        if (isRec) {
            // Delete fonts of source 0 whose sort id is 0 or missing
            QueryBuilder<TextFontNewDBInfo> builder1 = dao.queryBuilder();
            // The OR condition is only built on builder1; it is then applied to builder2, which
            // runs the delete.
            org.greenrobot.greendao.query.WhereCondition condition1 = builder1.or(
                    TextFontNewDBInfoDao.Properties.SortId.eq(0),
                    TextFontNewDBInfoDao.Properties.SortId.isNull()
            );
            QueryBuilder<TextFontNewDBInfo> builder2 = dao.queryBuilder();
            // This branch ignores sortId and oldFontIdList and deletes FontSource 0 fonts of the
            // current language whose SortId is 0 or null.
            builder2.where(condition1, TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()), TextFontNewDBInfoDao.Properties.FontSource.eq(0));
            builder2.buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            // With a list, only the listed FontIds in the category are deleted; with null, every
            // font of the category in the current language is deleted.
            if (oldFontIdList != null) {
                QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
                builder.where(
                        TextFontNewDBInfoDao.Properties.SortId.eq(sortId),
                        TextFontNewDBInfoDao.Properties.FontId.in(oldFontIdList),
                        TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
                );
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            } else {
                QueryBuilder<TextFontNewDBInfo> builder1 = dao.queryBuilder();
                builder1.where(TextFontNewDBInfoDao.Properties.SortId.eq(sortId), TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()));
                builder1.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public void updateFontShow(Long fontId, Integer fontShow) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        // Matches the Id property, not Index or FontId, and ignores language.
        builder.where(TextFontNewDBInfoDao.Properties.Id.eq(SafeParser.toLong(fontId)));
        TextFontNewDBInfo font = builder.build().unique();
        if (font != null) {
            font.setFontShow(fontShow);
            dao.insertOrReplaceInTx(font);
        }
    }

    // ===========================================================================
    // style relevant method
// ===========================================================================

    /**
     * Deletes all text styles.
     */
    public void clearStyles() {
        // Deletes every style row; styleCache is not cleared here.
        getStyleDao().deleteAll();
    }

    // ===========================================================================
    // font relevant method
// ===========================================================================

    /**
     * Returns the order index of the first font of the current language, or 0 if there is none.
     */
    public int getFirstOrderIndex() {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return 0;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()));
        // Unlike getMinOrderIndex, there is no limit: all matching rows are loaded and the first,
        // smallest OrderIndex is taken. With no rows it returns 0.
        builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.build();
        List<TextFontNewDBInfo> list = query.list();
        return list == null || list.isEmpty() ? 0 : list.get(0).getOrderIndex();

    }


    /**
     * Lists the fonts of the current language with the given sources and FontShow value.
     *
     * @param types    :font sources
     * @param fontShow :FontShow value
     */
    public List<TextFontNewDBInfo> listFontsBySources(List<Integer> types, int fontShow) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(
                TextFontNewDBInfoDao.Properties.FontSource.in(types),
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.FontShow.eq(fontShow)
        );
        // UpdateTime decides the order, and OrderIndex breaks ties between equal update times.
        builder.orderAsc(TextFontNewDBInfoDao.Properties.UpdateTime);
        builder.orderAsc(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.build();
        return query.list();
    }

    public final TextFontNewDBInfoDao getFontDao() {
        // Returns null when no video session exists; every font method checks for that and returns
        // an empty or null result.
        DaoSessionVideo session = getCoreService().getDbModule().getVideoDaoSession();
        if (session == null) {
            return null;
        }
        return session.getTextFontNewDBInfoDao();
    }

    public TextFontNewDBInfo findFontByIndex(int index) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(
                TextFontNewDBInfoDao.Properties.Index.eq(index),
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
        );
        Query<TextFontNewDBInfo> query = builder.build();
        List<TextFontNewDBInfo> list = query.list();
        // Several rows with the same Index in the current language are possible here; the first
        // returned is used, and null means none.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<TextFontNewDBInfo> listFontsByIds(ArrayList<Integer> ids) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.queryBuilder();
        builder.where(
                TextFontNewDBInfoDao.Properties.FontId.in(ids),
                TextFontNewDBInfoDao.Properties.FontLan.eq(LanguageUtil.getCurrentLanguage())
        );
        Query<TextFontNewDBInfo> query = builder.build();
        return query.list();
    }
}
