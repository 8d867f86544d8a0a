/*
 * Gives one lazily created shared object that opens the download database through DaoMaster's open
 * helper, creates a session and keeps its DownloadTaskEntityDao for the calls below. Load, insert,
 * delete and update each go through that DAO, log any exception through IxriZaLogger and swallow
 * it, so failures never reach the caller. Insert, delete and update return at once on a null task.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;

public class DownloadDbManager {
    private static volatile DownloadDbManager instance;
    private static final String DB_NAME = "download.db";

    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DownloadDaoSession daoSession;
    private DownloadTaskEntityDao entityDao;

    /**
     * Built on the first call; the constructor opens the database at that moment, so IxriZaCore's
     * application context has to exist by then.
     */
    public static DownloadDbManager getInstance() {
        if (instance == null) {
            instance = new DownloadDbManager();
        }
        return instance;
    }

    /**
     * Order matters: the writable database must be open before DaoMaster wraps it, and the session
     * must exist before its DAO can be fetched.
     */
    private DownloadDbManager() {
        DaoMaster.DownloadDbOpenHelper helper = new DaoMaster.DownloadDbOpenHelper(IxriZaCore.getApplicationContext(), DB_NAME, null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        entityDao = daoSession.getDownloadTaskEntityDao();
    }

    /**
     * Runs an unfiltered query over every stored row; if it throws, the null initial value is
     * returned, so callers must handle null as well as an empty list.
     */
    public List<DownloadTaskEntity> loadAllEntities() {
        List<DownloadTaskEntity> resultList = null;
        try {
            resultList = entityDao.queryBuilder().list();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return resultList;
    }

    public void insertTask(DownloadTask task) {
        if (task == null) return;
        try {
            entityDao.insert(task);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void insertTasks(List<DownloadTask> list) {}

    public void deleteTask(DownloadTask task) {
        if (task == null) return;
        try {
            entityDao.delete(task);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void updateTask(DownloadTask task) {
        if (task == null) return;
        try {
            entityDao.update(task);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public DownloadTask findTask(String iden) {
        return null;
    }
}
