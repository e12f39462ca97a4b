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

import app.share.j_2;

import io.reactivex.Observable;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Text module
 */
public class TextModule extends CoreServiceModule {

    /**
     * Index-keyed copy of every text style, filled by getStyleMap and emptied by saveStyles.
     * Unlike the font queries, it does not depend on the current language.
     */
    public ArrayMap<Long, TextStyleDBInfo> styleCache = new ArrayMap<>();


    /**
     * Lists the fonts of the current language, ordered by update time.
     */
    public List<TextFontNewDBInfo> listFontsByLanguage() {
        // Font queries in this class are limited to LanguageUtil's current language, so the same
        // index can exist once per language. Switching language shows a different set of rows.
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()));
        builder.q(TextFontNewDBInfoDao.Properties.UpdateTime);
        Query<TextFontNewDBInfo> query = builder.c();
        return query.g();
    }



    /**
     * Maps the fonts of the current language by index.
     *
     * @return :map<Long, TextFontNewDBInfo>
     */
    public ArrayMap<Long, TextFontNewDBInfo> mapFontsByLanguage() {
        List<TextFontNewDBInfo> resList = listFontsByLanguage();
        ArrayMap<Long, TextFontNewDBInfo> resMap = new ArrayMap<>();
        for (TextFontNewDBInfo font : resList) {
            // When two fonts share an index, the later one in list order wins.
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
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        // Only FontSource 0 rows match. Fonts added through addFontsFromPaths get source 1, so
        // they are not returned here.
        builder.r(
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.FontSource.a(0)
        );
        builder.q(TextFontNewDBInfoDao.Properties.UpdateTime);
        Query<TextFontNewDBInfo> query = builder.c();
        return query.g();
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
        // type is unboxed here, so a null type throws NullPointerException. -1 drops the FontShow
        // condition.
        if (type != -1) {
            QueryBuilder<TextFontNewDBInfo> builder = dao.J();
            builder.r(
                    TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()),
                    TextFontNewDBInfoDao.Properties.FontShow.a(type)
            );
            builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
            query = builder.c();
        } else {
            QueryBuilder<TextFontNewDBInfo> builder = dao.J();
            builder.r(
                    TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
            );
            builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
            query = builder.c();
        }
        return query.g();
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
        // -1 is the value listFontsByShow treats as no FontShow filter.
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
        // Falls back to 0 both when there is no DAO and when the current language has no fonts.
        Integer minorderInIndex = 0;
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return minorderInIndex;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()));
        builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
        builder.m(1);
        Query<TextFontNewDBInfo> query = builder.c();
        if (query.g() != null && query.g().size() > 0) {
            minorderInIndex = query.g().get(0).getOrderIndex();
        }
        return minorderInIndex;
    }


    /**
     * Lists the fonts of the current language in a category.
     *
     * @param sortId Category id
     */
    public List<TextFontNewDBInfo> listFontsBySort(String sortId, Integer typePiclect) {
        // typePiclect is the FontShow value to match.
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.SortId.a(sortId),
                TextFontNewDBInfoDao.Properties.FontShow.a(typePiclect)
        );
        builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.c();
        return query.g();
    }



    public final TextStyleDBInfoDao getStyleDao() {
        // Null when the video DAO session is missing; the style listers then return empty lists.
        DaoSessionVideo session = getCoreService().getDbModule().getDaoSessionVideo();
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
        QueryBuilder<TextStyleDBInfo> builder = dao.J();
        builder.r(TextStyleDBInfoDao.Properties.IsDownLoaded.a(true));
        Query<TextStyleDBInfo> query = builder.c();
        return query.g();
    }

    /**
     * Lists all text styles.
     */
    public List<TextStyleDBInfo> listAllStyles() {
        TextStyleDBInfoDao dao = getStyleDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextStyleDBInfo> builder = dao.J();
        Query<TextStyleDBInfo> query = builder.c();
        return query.g();
    }

    /**
     * Maps all text styles by index, using the in-memory cache when filled.
     */
    public ArrayMap<Long, TextStyleDBInfo> getStyleMap() {
        // An empty style table is never cached, so each call queries again until styles exist.
        // Once filled, the shared styleCache itself is returned, so a caller changing that map
        // changes the cache. The first call returns a separate map holding the same entries.
        if (styleCache != null && styleCache.size() > 0) {
            return styleCache;
        }
        List<TextStyleDBInfo> resList = listAllStyles();
        ArrayMap<Long, TextStyleDBInfo> resMap = new ArrayMap<>();
        for (TextStyleDBInfo font : resList) {
            resMap.put(font.getIndex(), font);
        }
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
        dao.v(style);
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
        dao.w(fonts);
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
        // Fonts are numbered after the first font's order index. Example: a first index of 7 and
        // three paths give 8, 9 and 10; with no fonts, numbering starts at 1.
        int orderIndex = getFirstOrderIndex() + 1;
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // The index comes from the path's hashCode, so the same path always maps to the same
            // index within a language. Two different paths with equal hash codes share one index.
            QueryBuilder<TextFontNewDBInfo> builder = dao.J();
            builder.r(
                    TextFontNewDBInfoDao.Properties.Index.a(j_2.d(url.hashCode())),
                    TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
            );

            TextFontNewDBInfo font = builder.c().i();
            if (font != null) {
                // Font already stored: refresh its order and update time
                font.setOrderIndex(orderIndex + i);
                font.setUpdateTime(System.currentTimeMillis());
                font.setFontLan(LanguageUtil.getCurrentLanguage());
                // Besides order and time, the sort id is reset to "0" and FontShow to 1. The name,
                // url and font source stay as stored.
                font.setSortId("0");
                font.setFontShow(1);
                result.add(font);
                fonts.add(font);
            } else {
                // New local font
                File file = new File(url);
                TextFontNewDBInfo font2 = new TextFontNewDBInfo();
                font2.setIndex(j_2.d(url.hashCode()));
                String name = FileUtil.getFileNameWithoutExtension(url);
                // Names longer than five characters are cut, e.g. "ArialRounded" becomes "Arial".
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
                font2.setName(name);
                font2.setUrl(url);
                // Source 1 marks fonts added from a path.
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
        // Existing and new fonts go to the DAO together in one batch after the loop. The returned
        // list holds the same objects in urls order, and a null urls throws before anything is
        // written.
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
        // The write comes before clearing the cache, so the next getStyleMap reloads from the
        // stored styles.
        styleDao.w(styles);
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
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(
                TextFontNewDBInfoDao.Properties.Index.a(j_2.d(id)),
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
        );

        TextFontNewDBInfo font = builder.c().i();
        if (font != null) {
            font.setLocalPath(path);
            font.setIsDownLoaded(TextUtils.isEmpty(path));
            dao.y(font);
        }
    }

    /**
     * Updates the local path of a text style.
     */
    public void updateStyleLocalPath(final int id, String path) {
        TextStyleDBInfoDao dao = getStyleDao();
        QueryBuilder<TextStyleDBInfo> builder = dao.J();
        builder.r(TextStyleDBInfoDao.Properties.Index.a(j_2.d(id)));

        TextStyleDBInfo font = builder.c().i();
        if (font != null) {
            font.setLocalPath(path);
            font.setIsDownLoaded(TextUtils.isEmpty(path));
            dao.y(font);
        }

    }

    public void updateFontSortIds(Boolean isRec, String sortId, ArrayList<Integer> oldFontIdList) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        // isRec is unboxed, so a null value throws NullPointerException. When it is true, sortId
        // and oldFontIdList are ignored.
        if (isRec) {
            // Delete fonts of source 0 whose sort id is 0 or missing
            QueryBuilder<TextFontNewDBInfo> builder1 = dao.J();
            org.greenrobot.greendao.query.WhereCondition condition1 = builder1.o(
                    TextFontNewDBInfoDao.Properties.SortId.a(0),
                    TextFontNewDBInfoDao.Properties.SortId.d()
            );
            QueryBuilder<TextFontNewDBInfo> builder2 = dao.J();
            builder2.r(condition1, TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()), TextFontNewDBInfoDao.Properties.FontSource.a(0));
            builder2.e().e();
        } else {
            // With an id list, only those font ids within sortId are deleted. Without one, every
            // font of sortId in the current language is deleted.
            if (oldFontIdList != null) {
                QueryBuilder<TextFontNewDBInfo> builder = dao.J();
                builder.r(
                        TextFontNewDBInfoDao.Properties.SortId.a(sortId),
                        TextFontNewDBInfoDao.Properties.FontId.b(oldFontIdList),
                        TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
                );
                builder.e().e();
            } else {
                QueryBuilder<TextFontNewDBInfo> builder1 = dao.J();
                builder1.r(TextFontNewDBInfoDao.Properties.SortId.a(sortId), TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()));
                builder1.e().e();
            }
        }
    }

    public void updateFontShow(Long fontId, Integer fontShow) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        // The lookup is by Id, not Index, and without the language condition that the other font
        // lookups use.
        builder.r(TextFontNewDBInfoDao.Properties.Id.a(j_2.d(fontId)));
        TextFontNewDBInfo font = builder.c().i();
        if (font != null) {
            font.setFontShow(fontShow);
            dao.y(font);
        }
    }

    // ===========================================================================
    // style relevant method
// ===========================================================================

    /**
     * Deletes all text styles.
     */
    public void clearStyles() {
        getStyleDao().g();
    }

    // ===========================================================================
    // font relevant method
// ===========================================================================

    /**
     * Returns the order index of the first font of the current language, or 0 if there is none.
     */
    public int getFirstOrderIndex() {
        // addFontsFromPaths numbers fonts from this value plus one. It returns 0 when there is no
        // DAO or no font in the current language.
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return 0;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()));
        builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.c();
        List<TextFontNewDBInfo> list = query.g();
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
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(
                TextFontNewDBInfoDao.Properties.FontSource.b(types),
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage()),
                TextFontNewDBInfoDao.Properties.FontShow.a(fontShow)
        );
        builder.q(TextFontNewDBInfoDao.Properties.UpdateTime);
        builder.q(TextFontNewDBInfoDao.Properties.OrderIndex);
        Query<TextFontNewDBInfo> query = builder.c();
        return query.g();
    }

    public final TextFontNewDBInfoDao getFontDao() {
        DaoSessionVideo session = getCoreService().getDbModule().getDaoSessionVideo();
        // Null when the video DAO session is missing. Every font helper in this class checks for
        // this and returns an empty list, 0 or null, or does nothing.
        if (session == null) {
            return null;
        }
        return session.getTextFontNewDBInfoDao();
    }

    /**
     * Returns the first matching font of the current language, or null when there is none or no
     * DAO.
     */
    public TextFontNewDBInfo findFontByIndex(int index) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(
                TextFontNewDBInfoDao.Properties.Index.a(index),
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
        );
        Query<TextFontNewDBInfo> query = builder.c();
        List<TextFontNewDBInfo> list = query.g();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Matches on FontId, not Index, and excludes fonts of other languages.
     */
    public List<TextFontNewDBInfo> listFontsByIds(ArrayList<Integer> ids) {
        TextFontNewDBInfoDao dao = getFontDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TextFontNewDBInfo> builder = dao.J();
        builder.r(
                TextFontNewDBInfoDao.Properties.FontId.b(ids),
                TextFontNewDBInfoDao.Properties.FontLan.a(LanguageUtil.getCurrentLanguage())
        );
        Query<TextFontNewDBInfo> query = builder.c();
        return query.g();
    }
}
