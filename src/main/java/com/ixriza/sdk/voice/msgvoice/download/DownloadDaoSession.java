/*
 * Holds one greenDAO session over the download-task table. The constructor clones the shared
 * DaoConfig for DownloadTaskEntityDao, gives the clone an identity scope of the requested type,
 * builds the DAO on that clone and registers it for DownloadTaskEntity lookups.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadDaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final DownloadTaskEntityDao downloadTaskEntityDao;

    public DownloadDaoSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone gives this session an identity scope of its own, apart from the config stored
        // in the map.
        daoConfig = daoConfigMap.get(DownloadTaskEntityDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadTaskEntityDao = new DownloadTaskEntityDao(daoConfig, this);

        registerDao(DownloadTaskEntity.class, downloadTaskEntityDao);
    }
    
    /**
     * Empties the entity cache, so later reads build fresh objects from the database.
     */
    public void clearCache() {
        daoConfig.clearIdentityScope();
    }

    public DownloadTaskEntityDao getDownloadTaskEntityDao() {
        return downloadTaskEntityDao;
    }

}
