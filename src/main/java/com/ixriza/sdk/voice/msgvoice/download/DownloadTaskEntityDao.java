/*
 * Maps DownloadTaskEntity objects to rows of the DOWNLOAD_TASK_ENTITY table for greenDAO, keyed by
 * the string iden. createTable and dropTable manage the schema. The two bindValues methods copy an
 * entity's fields into SQL parameters 1 to 11 for writes, and the readEntity methods copy a cursor
 * row back, starting at a column offset. Property ordinals, createTable's column order, bind
 * indexes and cursor offsets all follow one sequence, so they must change together.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is String, matching the TEXT primary key IDEN.
 */
public class DownloadTaskEntityDao extends AbstractDao<DownloadTaskEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_TASK_ENTITY";

    /**
     * Column metadata for query building: the first argument is the column ordinal, the fourth
     * marks the primary key (only iden has true), and the last is the SQL column name.
     */
    public static class Properties {
        public final static Property iden = new Property(0, String.class, "iden", true, "IDEN");
        public final static Property fileType = new Property(1, Integer.class, "fileType", false, "FILE_TYPE");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property thumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property fileSize = new Property(4, String.class, "fileSize", false, "FILE_SIZE");
        public final static Property savePath = new Property(5, String.class, "savePath", false, "SAVE_PATH");
        public final static Property progress = new Property(6, Float.class, "progress", false, "PROGRESS");
        public final static Property curLength = new Property(7, Long.class, "curLength", false, "CUR_LENGTH");
        public final static Property totalLength = new Property(8, Long.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property downloadUrl = new Property(9, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property addition = new Property(10, String.class, "addition", false, "ADDITION");
    }


    public DownloadTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used by DownloadDaoSession, which passes in its cloned config.
     */
    public DownloadTaskEntityDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With false, the statement is a plain CREATE TABLE, which fails when the table already
        // exists; true makes repeat calls harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDEN is NOT NULL, and bindValues leaves a null iden unbound, so inserting an entity
        // without an iden fails in the database.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_ENTITY\" (" + //
                "\"IDEN\" TEXT PRIMARY KEY NOT NULL ," + // 0: iden
                "\"FILE_TYPE\" INTEGER," + // 1: fileType
                "\"TITLE\" TEXT," + // 2: title
                "\"THUMB_PATH\" TEXT," + // 3: thumbPath
                "\"FILE_SIZE\" TEXT," + // 4: fileSize
                "\"SAVE_PATH\" TEXT," + // 5: savePath
                "\"PROGRESS\" REAL," + // 6: progress
                "\"CUR_LENGTH\" INTEGER," + // 7: curLength
                "\"TOTAL_LENGTH\" INTEGER," + // 8: totalLength
                "\"DOWNLOAD_URL\" TEXT," + // 9: downloadUrl
                "\"ADDITION\" TEXT);"); // 10: addition
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails in execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Binds parameters 1 to 11 in column order. A null field is simply not bound, so the clear
     * comes first: greenDAO reuses compiled statements, and without it a null field would keep the
     * previous entity's value instead of becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskEntity entity) {
        stmt.clearBindings();
 
        String iden = entity.getIden();
        if (iden != null) {
            stmt.bindString(1, iden);
        }
 
        Integer fileType = entity.getFileType();
        if (fileType != null) {
            // The Integer is unboxed and widened to long, since bindLong is the only integer
            // binder.
            stmt.bindLong(2, fileType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(5, fileSize);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(6, savePath);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            // The float is widened to double; for example, 0.1f binds as 0.10000000149011612, and
            // getFloat narrows it back to 0.1f on reading.
            stmt.bindDouble(7, progress);
        }
 
        Long curLength = entity.getCurLength();
        if (curLength != null) {
            stmt.bindLong(8, curLength);
        }
 
        Long totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(9, totalLength);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
 
        String addition = entity.getAddition();
        if (addition != null) {
            stmt.bindString(11, addition);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, for a plain Android SQLiteStatement; any
     * change to one must also be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskEntity entity) {
        stmt.clearBindings();
 
        String iden = entity.getIden();
        if (iden != null) {
            stmt.bindString(1, iden);
        }
 
        Integer fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindLong(2, fileType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(5, fileSize);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(6, savePath);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(7, progress);
        }
 
        Long curLength = entity.getCurLength();
        if (curLength != null) {
            stmt.bindLong(8, curLength);
        }
 
        Long totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(9, totalLength);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
 
        String addition = entity.getAddition();
        if (addition != null) {
            stmt.bindString(11, addition);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Offset is the cursor index of this entity's first column, so the key is read at offset +
        // 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Builds a new entity from the row. Each column is tested with isNull first, so NULL columns
     * come back as null and never as a number from the typed getters.
     */
    @Override
    public DownloadTaskEntity readEntity(Cursor cursor, int offset) {
        DownloadTaskEntity entity = new DownloadTaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // iden
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // fileType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileSize
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // savePath
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // progress
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // curLength
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // totalLength
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // downloadUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // addition
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place from the row, using the same column order and
     * overwriting every field, the key included.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadTaskEntity entity, int offset) {
        entity.setIden(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSavePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProgress(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setCurLength(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTotalLength(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setDownloadUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * The key is iden, not the SQLite row id, so the row id from the insert is ignored and the
     * entity's own iden is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(DownloadTaskEntity entity, long rowId) {
        return entity.getIden();
    }
    
    /**
     * A null entity gives a null key here instead of throwing.
     */
    @Override
    public String getKey(DownloadTaskEntity entity) {
        if(entity != null) {
            return entity.getIden();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this method dereferences entity, so it must not be given null; an entity
     * whose iden is null counts as having no key.
     */
    @Override
    public boolean hasKey(DownloadTaskEntity entity) {
        return entity.getIden() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
