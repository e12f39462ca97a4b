/*
 * Manages three local greenDAO tables in the video DAO session: downloaded materials
 * (MaterialDBInfo), the user's own saved materials (MyMaterialInfo) and the folders that group
 * them (FileGroupInfo). It also builds two server requests, one for material pages and one for
 * categories. Each table access starts from a DAO getter that returns null while the video session
 * is unavailable, and each caller turns that into an empty list, null, false or a silent no-op.
 * Lookups and de-duplication run through QueryBuilder filters on index, folder id or path, and
 * writes go through insertOrReplace, so saving over an existing row overwrites it. Deleting a
 * folder first removes its materials, then the folder row.
 */
package com.cylerix.core.module.material;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.MaterialCategoryEntities;
import com.cylerix.core.api.entities.MaterialEntities;
import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.FileGroupInfoDao;
import com.cylerix.core.dao.MaterialDBInfoDao;
import com.cylerix.core.dao.MyMaterialInfoDao;
import com.cylerix.core.dao.model.FileGroupInfo;
import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.dao.model.MyMaterialInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.share.SafeParser;

import io.reactivex.Observable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class MaterialModule extends CoreServiceModule {

    /**
     * 获取该表的句柄
     */
    public final MaterialDBInfoDao getMaterialDbInfoDao() {
        // The session is fetched anew on each call; when the database module has no video session,
        // this returns null and every caller must check for it.
        DaoSessionVideo daoSession = CoreService.getInstance().getDbModule().getVideoDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMaterialDBInfoDao();
    }

    /**
     * 遍历全部的已下载的素材{@link MaterialDBInfo}
     *
     * @param sortIds 分类id,为空时返回全部
     */
    public List<MaterialDBInfo> listMaterialDbInfos(String sortIds) {
        AbstractDao dao = getMaterialDbInfoDao();
        if (dao == null) {
            // Returning an empty list instead of null lets callers such as mapMaterialDbInfos
            // iterate without a check when the database is unavailable.
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Only a non-empty sortIds adds the SortId filter, and the whole string is compared for
        // equality; null or "" returns every downloaded material.
        if (!TextUtils.isEmpty(sortIds)) {
            queryBuilder.where(MaterialDBInfoDao.Properties.SortId.eq(sortIds));
        }
        return queryBuilder.build().list();
    }

    /**
     * 遍历全部的已下载的素材{@link MaterialDBInfo}
     *
     * @param sortIds 分类id,为空时返回全部
     */
    public ArrayMap<Long, MaterialDBInfo> mapMaterialDbInfos(String sortIds) {
        ArrayMap<Long, MaterialDBInfo> arrayList = new ArrayMap<>();
        List<MaterialDBInfo> list = listMaterialDbInfos(sortIds);
        for (MaterialDBInfo info : list) {
            // Rows are keyed by their index; if two rows share an index, the later one in query
            // order replaces the earlier in the map.
            arrayList.put(info.getIndex(), info);
        }
        return arrayList;
    }

    /**
     * 请求素材数据
     */
    public Observable<BaseData<MaterialEntities>> fetchMaterial(int page, int pageId) {
        HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
        // pageId is sent as category_id, not as a page number; page goes into page_no.
        stringObjectHashMap.put("page_no", page);
        stringObjectHashMap.put("category_id", pageId);
        // The observable is only built here, not subscribed, so no request is sent until the
        // caller subscribes and picks the schedulers.
        Observable<BaseData<MaterialEntities>> observable =
                ApiClient.getDataService().getMaterial(getRequestHead(), stringObjectHashMap);
        return observable;
    }

    /**
     * 查找素材
     */
    public MyMaterialInfo findMyMaterialInfo(long index) {
        // Index 0 is treated as no material and returns null without touching the database.
        if (index == 0) {
            return null;
        }
        AbstractDao dao = getMyMaterialInfoDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where(MyMaterialInfoDao.Properties.Index.eq(SafeParser.toLong(index)));
        List<MyMaterialInfo> list = queryBuilder.build().list();
        // Only the first match is returned; other rows with the same index are ignored.
        if (list != null && list.size() > 0) {
            MyMaterialInfo materialDBInfo = list.get(0);
            return materialDBInfo;
        }
        return null;
    }

    /**
     * 获取该表的句柄
     */
    public final MyMaterialInfoDao getMyMaterialInfoDao() {
        DaoSessionVideo daoSession = CoreService.getInstance().getDbModule().getVideoDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMyMaterialInfoDao();
    }

    /**
     * @param fileGroupId 文件夹id
     */
    public List<MyMaterialInfo> listMyMaterialInfos(long fileGroupId) {
        AbstractDao dao = getMyMaterialInfoDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // A folder id of 0 drops the filter and lists materials from every folder.
        if (fileGroupId != 0) {
            queryBuilder.where(MyMaterialInfoDao.Properties.FileGroupId.eq(fileGroupId));
        }
        // Oldest entries come first; because saveMyMaterial refreshes CreateTime on a re-save,
        // that entry moves to the end of this list.
        queryBuilder.orderAsc(MyMaterialInfoDao.Properties.CreateTime);
        return queryBuilder.build().list();
    }

    /**
     * @param defaultName1 默认文件夹名称1
     * @param defaultName2 ......2
     * @param defaultName3 ......3
     */
    public void initDefaultGroups(String defaultName1, String defaultName2, String defaultName3) {
        List<FileGroupInfo> fileGroupInfos = listFileGroups();
        // Defaults are seeded only into an empty folder table, so repeated calls leave existing or
        // renamed folders alone. Without a DAO the list is empty, and each createFileGroup call
        // then returns an unsaved object.
        if (!fileGroupInfos.isEmpty()) {
            return;
        }
        createFileGroup(defaultName1);
        createFileGroup(defaultName2);
        createFileGroup(defaultName3);
    }

    /**
     * 创建一个文件夹
     */
    public FileGroupInfo createFileGroup(String name) {
        // A null or empty name creates nothing and returns null, so a blank default name passed to
        // initDefaultGroups is simply skipped.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        FileGroupInfoDao father = getFileGroupInfoDao();
        FileGroupInfo info = new FileGroupInfo();
        info.setCreateTime(System.currentTimeMillis());
        info.setFileName(name);
        // Without a DAO the filled-in object is still returned but never stored, so the caller
        // cannot tell from the result alone whether it was persisted.
        if (father == null) {
            return info;
        }
        father.insertOrReplaceInTx(info);
        return info;
    }

    /**
     * 保存自己下载的素材
     *
     * @param path        素材路径
     * @param fileGroupId 分组id
     */
    public void saveMyMaterial(String path, long fileGroupId) {
        // A blank path or folder id 0 is ignored, so each saved material belongs to a non-zero
        // folder id.
        if (TextUtils.isEmpty(path) || fileGroupId == 0) {
            return;
        }
        AbstractDao dao = getMyMaterialInfoDao();
        if (dao == null) {
            return;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Folder id plus path act as the uniqueness key: saving the same path to the same folder
        // twice keeps one row, while the same path in another folder gets its own row.
        queryBuilder.where(MyMaterialInfoDao.Properties.FileGroupId.eq(SafeParser.toLong(fileGroupId)), MyMaterialInfoDao.Properties.Path.eq(path));
        MyMaterialInfo res = null;
        List<MyMaterialInfo> list = queryBuilder.build().list();
        if (list != null && list.size() > 0) {
            res = list.get(0);
        }
        if (res != null) {
            // A re-save only bumps the creation time, which moves the entry to the end of the
            // ascending listing.
            res.setCreateTime(System.currentTimeMillis());
            dao.insertOrReplaceInTx(res);
        } else {
            MyMaterialInfo myMaterialInfo = new MyMaterialInfo();
            myMaterialInfo.setFileGroupId(fileGroupId);
            myMaterialInfo.setPath(path);
            // New rows start with isDel set to false and the current time as creation time.
            myMaterialInfo.setIsDel(false);
            myMaterialInfo.setCreateTime(System.currentTimeMillis());
            dao.insertOrReplaceInTx(myMaterialInfo);
        }
    }

    /**
     * 插入已下载的素材
     */
    public void saveMaterialDbInfo(long materialId, MaterialDBInfo materialDBInfo) {
        AbstractDao dao = getMaterialDbInfoDao();
        if (dao == null) {
            return;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where(MaterialDBInfoDao.Properties.Index.eq(SafeParser.toLong(materialId)));
        MaterialDBInfo res = null;
        List<MaterialDBInfo> list = queryBuilder.build().list();
        if (list != null && list.size() > 0) {
            res = list.get(0);
        }
        // For an existing row only the path is copied from the argument; every other stored field
        // keeps its value.
        if (res != null) {
            res.setPath(materialDBInfo.getPath());
            dao.insertOrReplaceInTx(res);
        } else {
            // With no row for materialId, the argument is inserted exactly as passed; materialId
            // is used only for the lookup.
            dao.insertOrReplaceInTx(materialDBInfo);
        }
    }

    /**
     * 重命名文件夹名称
     */
    public void renameFileGroup(String name, long fileGroupId) {
        // Unlike createFileGroup, the name is not checked for emptiness here; an unknown id or id
        // 0 changes nothing, because findFileGroup returns null.
        FileGroupInfoDao father = getFileGroupInfoDao();
        if (father == null) {
            return;
        }
        FileGroupInfo res = findFileGroup(fileGroupId);
        if (res != null) {
            res.setFileName(name);
            // This write uses insertOrReplace, not the InTx variant used by the other writes in
            // this class.
            father.insertOrReplace(res);
        }
    }

    /**
     * 是否下载过了
     */
    public boolean hasMyMaterialPath(String materialPath) {
        if (TextUtils.isEmpty(materialPath)) {
            return false;
        }
        AbstractDao dao = getMyMaterialInfoDao();
        if (dao == null) {
            return false;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // The path is matched in any folder, so a material saved in one folder counts as
        // downloaded for all of them.
        queryBuilder.where(MyMaterialInfoDao.Properties.Path.eq(materialPath));
        List<MyMaterialInfo> list = queryBuilder.build().list();
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 删除文件夹
     */
    public void deleteFileGroup(long fileGroupId) {
        FileGroupInfoDao father = getFileGroupInfoDao();
        if (father == null) {
            return;
        }
        FileGroupInfo res = findFileGroup(fileGroupId);
        // findFileGroup returns null for id 0, which keeps the member listing below from running
        // without a folder filter and removing materials from every folder.
        if (res != null) {

            List<MyMaterialInfo> list = listMyMaterialInfos(fileGroupId);
            if (list != null && !list.isEmpty()) {
                for (MyMaterialInfo myMaterialInfo : list) {
                    // Members are deleted one at a time by index, each in its own delete
                    // statement, before the folder row itself is removed.
                    deleteMyMaterialInfo(myMaterialInfo.getIndex());
                }
            }

            QueryBuilder queryBuilder = father.queryBuilder();
            queryBuilder.where(FileGroupInfoDao.Properties.FileGroupId.eq(fileGroupId));
            // This is a bulk query delete, so folder entities already loaded stay attached to the
            // session rather than being detached.
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除素材
     */
    public void deleteMaterialDbInfo(long materialId) {
        AbstractDao dao = getMaterialDbInfoDao();
        if (dao == null) {
            return;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Removes every row with this index, not just the first.
        queryBuilder.where(MaterialDBInfoDao.Properties.Index.eq(materialId));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除素材
     */
    public void deleteMyMaterialInfo(long materialId) {
        AbstractDao dao = getMyMaterialInfoDao();
        if (dao == null) {
            return;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Deletes all MyMaterialInfo rows with this index, whatever folder they are in.
        queryBuilder.where(MyMaterialInfoDao.Properties.Index.eq(materialId));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取该表的句柄
     */
    public final FileGroupInfoDao getFileGroupInfoDao() {
        DaoSessionVideo daoSession = CoreService.getInstance().getDbModule().getVideoDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getFileGroupInfoDao();
    }

    /**
     * 遍历全部文件夹
     */
    public List<FileGroupInfo> listFileGroups() {
        FileGroupInfoDao dao = getFileGroupInfoDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Folders are listed oldest first by creation time.
        queryBuilder.orderAsc(FileGroupInfoDao.Properties.CreateTime);
        return queryBuilder.build().list();
    }

    /**
     * 查找文件夹
     */
    public FileGroupInfo findFileGroup(long fileGroupId) {
        // Id 0 means no folder; this early null is what stops renameFileGroup and deleteFileGroup
        // from acting on it.
        if (fileGroupId == 0) {
            return null;
        }
        FileGroupInfoDao dao = getFileGroupInfoDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where(FileGroupInfoDao.Properties.FileGroupId.eq(SafeParser.toLong(fileGroupId)));
        List<FileGroupInfo> list = queryBuilder.build().list();
        if (list != null && list.size() > 0) {
            FileGroupInfo fileGroupInfo = list.get(0);
            return fileGroupInfo;
        }
        return null;
    }

    /**
     * 获取素材分类列表
     */
    public void fetchMaterialCategories(final ApiCallback<MaterialCategoryEntities> callback) {
        // checkInit receives this endpoint path and must report code 0 before the request is made;
        // any other code goes straight to the callback with a null body and no network call.
        this.checkInit("/material/v1/materialLibraryCategoryList", new InitCallBack() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    callback.onResult(code, null);
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                // The category request is sent with an empty parameter map.
                Observable<BaseData<MaterialCategoryEntities>> observable = ApiClient.getDataService()
                        .getMaterialCategory(getRequestHead(), params);
                // Both subscription and observation use the io scheduler, so results arrive on a
                // background thread, not the main thread.
                observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new DefaultResponseCallback<MaterialCategoryEntities>(callback) {
                            @Override
                            public MaterialCategoryEntities transfer(int code, String message,
                                    int time, BaseData<MaterialCategoryEntities> data) {
                                // The override adds nothing and passes on the body from the base
                                // conversion unchanged.
                                MaterialCategoryEntities body =
                                        super.transfer(code, message, time, data);
                                return body;
                            }
                        });
            }
        });
    }
}
