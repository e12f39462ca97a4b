package com.cylerix.core.dao.model;

import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.FileGroupInfoDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * greenDAO entity with a to-many link to MyMaterialInfo. The transient session and DAO are set
 * only by __setDaoSession.
 */
public class FileGroupInfo {

    private Long fileGroupId;
    private String fileName;
    private String filePath;
    private Long createTime;

    private List<MyMaterialInfo> myMaterialInfoList;

    /** Used to resolve relations */
    private transient DaoSessionVideo daoSession;

    /** Used for active entity operations. */
    private transient FileGroupInfoDao myDao;

    public FileGroupInfo() {
    }

    public FileGroupInfo(Long fileGroupId, String fileName, String filePath,
            Long createTime) {
        this.fileGroupId = fileGroupId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.createTime = createTime;
    }

    public FileGroupInfo(Long fileGroupId) {
        this.fileGroupId = fileGroupId;
    }

    public Long getFileGroupId() {
        return fileGroupId;
    }

    public void setFileGroupId(Long fileGroupId) {
        this.fileGroupId = fileGroupId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getCreateTime() {
        return createTime == null ? 0L : createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<MyMaterialInfo> getMyMaterialInfoList() {
        if (myMaterialInfoList == null) {
            final DaoSessionVideo daoSession = this.daoSession;
            // The check is on myDao, but the query uses daoSession. Both are assigned together, so
            // they are null or set as a pair.
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. Two threads may both run it, but only one result is
            // kept.
            List<MyMaterialInfo> myMaterialInfoListNew = daoSession.getMyMaterialInfoDao().findByFileGroupId(fileGroupId);
            synchronized (this) {
                // Checked again under the lock so a list stored by another thread is not
                // overwritten.
                if (myMaterialInfoList == null) {
                    myMaterialInfoList = myMaterialInfoListNew;
                }
            }
        }
        // The cached list is returned until resetMyMaterialInfoList is called. Rows changed after
        // the first access are not seen before then.
        return myMaterialInfoList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMyMaterialInfoList() {
        myMaterialInfoList = null;
    }

    /**
     * Deletes this entity. Entity must be attached to a DAO context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity. Entity must be attached to a DAO context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Saves changes of this entity. Entity must be attached to a DAO context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Attaches this entity to the given session, or detaches it when null. */
    public void __setDaoSession(DaoSessionVideo daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. delete, refresh, update and a first relation load then
        // throw.
        myDao = daoSession != null ? daoSession.getFileGroupInfoDao() : null;
    }
}
