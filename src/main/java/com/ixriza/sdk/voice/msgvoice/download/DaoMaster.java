/*
 * Defines the greenDAO schema of the download store, with one DAO class registered at version 1,
 * and builds sessions on it. DownloadDbOpenHelper creates the table on a fresh database and
 * rebuilds it on any version change, so stored tasks do not survive an upgrade.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of download.db: its one table (DOWNLOAD_TASK_ENTITY) and its sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists false, creation fails when the table already exists; onCreate calls it that
     * way.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadTaskEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadTaskEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Sessions only know the DAO classes registered here, so a new entity table must be added
        // here as well as in createAllTables and dropAllTables.
        registerDaoClass(DownloadTaskEntityDao.class);
    }

    @Override
    public DownloadDaoSession newSession() {
        // A Session identity scope keeps one object per row within a session.
        return new DownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DownloadDaoSession newSession(IdentityScopeType type) {
        return new DownloadDaoSession(db, type, daoConfigMap);
    }

    /** Creates the table with a new database; an older schema is dropped and made anew. */
    public static class DownloadDbOpenHelper extends DatabaseOpenHelper {

        public DownloadDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
