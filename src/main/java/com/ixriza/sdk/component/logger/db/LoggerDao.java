/*
 * Stores log records in the SQLite table "log" and reads them back. insert stamps each row with a
 * formatted creation time and an optional priority name. The query methods turn cursor rows into
 * LogEntity objects through assembleLogEntity, and the update and remove methods change the
 * integer state column or delete rows by _id. The shared instance from getInstance opens a
 * writable database through LoggerDBHelper with IxriZaLogger.context, so that context has to be
 * set before the first call; the other constructor takes a database that is already open.
 */
package com.ixriza.sdk.component.logger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.LogBean;
import com.ixriza.sdk.component.logger.LogEntity;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.Priority;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LoggerDao {

    private SQLiteDatabase db;
    /**
     * Formats create_datetime as "yyyy-MM-dd HH:mm:ss" on the Asia/Shanghai clock with US digits,
     * whatever the device time zone is.
     */
    private DateFormat dateFormat = null;
    /**
     * Created on the first getInstance call and reused after that; the public constructors can
     * still create separate instances.
     */
    private static LoggerDao INSTANCE;
    public static LoggerDao getInstance(){
        if(INSTANCE == null){
            INSTANCE = new LoggerDao();
        }
        return INSTANCE;
    }

    public LoggerDao(SQLiteDatabase db) {
        this.db = db;
        // The field initializer has already set dateFormat to null, so this branch runs for every
        // new instance.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        }
    }

    public LoggerDao() {
        this(new LoggerDBHelper(IxriZaLogger.context).getWritableDatabase());
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; a null priority leaves the
     * priority column unset, and assembleLogEntity then skips it.
     */
    public long insert(String content, int state, Priority priority) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("create_datetime", dateFormat.format(new Date()));
        values.put("state", state);
        if(priority != null) {
            values.put("priority", priority.name());
        }
        return db.insert("log", null, values);
    }

    /**
     * count(_id) yields a single row; the else branch only guards against a cursor that returns no
     * row, and gives 0.
     */
    public long getCount() {
        String sql = "select count(_id) from log";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row has this _id; the finally block closes the cursor on both paths.
     */
    public LogEntity queryById(long id) {
        Cursor c = db.query("log"
                , null, "_id = ?"
                , new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (c.moveToNext()) {
                return assembleLogEntity(c);
            } else {
                return null;
            }
        } finally {
            c.close();
        }
    }

    public List<LogEntity> queryAll() {
       Cursor c = db.query("log"
                , null, null
                , null, null, null, null);
        List<LogEntity> logEntityList = new ArrayList<LogEntity>();
        while (c.moveToNext()) {
            LogEntity logEntity = assembleLogEntity(c);
            logEntityList.add(logEntity);
        }
        c.close();
        return logEntityList;
    }

    /**
     * The empty selection means no WHERE filter, so this returns the first row SQLite yields from
     * the whole table, or null when the table is empty.
     */
    public LogEntity query() {
        LogEntity logEntity = null;
        Cursor c = db.query("log"
                , null, ""
                , null, null, null, null);
       if(c.moveToNext()) {
            logEntity = assembleLogEntity(c);
        }
        c.close();
        return logEntity;
    }

    /**
     * number becomes the SQL LIMIT with no ORDER BY; for example, state 0, priority null and
     * number 50 returns up to 50 rows in state 0 of any priority.
     */
    public List<LogEntity> queryHead(int state, Priority priority, int number){
        Cursor c;
        if(priority == null) {
            c = db.query("log"
                    , null, " state = ? "
                    , new String[]{String.valueOf(state)}, null, null
                    , null , String.valueOf(number));
        } else {
            c = db.query("log"
                    , null, "state = ? and priority = ? "
                    , new String[]{String.valueOf(state), priority.name()}, null, null
                    , null , String.valueOf(number));
        }
        List<LogEntity> list = new ArrayList<LogEntity>();
        while (c.moveToNext()) {
            LogEntity logEntity = assembleLogEntity(c);
            list.add(logEntity);
        }
        c.close();
        return list;
    }

    /**
     * Gives the same result as queryHead with a null priority.
     */
    public List<LogEntity> queryByState(int state, int number) {
        Cursor c = db.query("log"
                , null, " state = ? "
                , new String[]{String.valueOf(state)}, null, null
                , null , String.valueOf(number));
        List<LogEntity> list = new ArrayList<LogEntity>();
        while (c.moveToNext()) {
            LogEntity logEntity = assembleLogEntity(c);
            list.add(logEntity);
        }
        c.close();
        return list;
    }

    /**
     * Sends one UPDATE per entity, outside any transaction, and skips entities whose id is -1.
     */
    public void updateDBFromLogEntity(List<LogEntity> logList, int state){
        ContentValues values = new ContentValues();
        values.put("state", state);
        for(LogEntity logEntity : logList) {
            if(logEntity.getId() != -1) {
                db.update("log", values
                        , "_id = ?"
                        , new String[]{String.valueOf(logEntity.getId())});
            }
        }
    }
    public void updateDBFromLogBean(LogBean logBean, int state){
        ContentValues values = new ContentValues();
        values.put("state", state);
        if(logBean.id != -1) {
            db.update("log", values
                    , "_id = ?"
                    , new String[]{String.valueOf(logBean.id)});
        }
    }
    /**
     * Moves every row in oldState to newState in one statement and returns how many rows changed.
     */
    public int updateState(int oldState, int newState){
        ContentValues values = new ContentValues();
        values.put("state", newState);
        int updateResult = db.update("log", values
                ,  "state = ? "
                ,new String[]{String.valueOf(oldState)});
        return updateResult;
    }

    /**
     * Each single-bean call catches its own errors, so the loop keeps going; this outer catch is
     * reached by a null list.
     */
    public void removeFromLogBean(List<LogBean> logBeanList) {
        try {
            for(LogBean logBean : logBeanList) {
                removeFromLogBean(logBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeFromLogBean(LogBean logBean) {
        try {
            // Null beans and beans with id -1 are ignored.
            if(logBean == null || logBean.id == -1) {
                return;
            }
            db.delete("log"
                    , "_id = ?"
                    , new String[]{String.valueOf(logBean.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entries and id -1 are skipped, but any exception ends the loop, so the entities after
     * it are not deleted.
     */
    public void removeFromLogEntity(List<LogEntity> logList) {
        try {
            for(LogEntity logEntity : logList) {
                if(logEntity == null || logEntity.getId() == -1) {
                    continue;
                }
                db.delete("log"
                        , "_id = ?"
                        , new String[]{String.valueOf(logEntity.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies _id, content, create_datetime and priority; the state column is not read into the
     * entity.
     */
    private LogEntity assembleLogEntity(Cursor c) {
        int columnId       = c.getColumnIndex("_id");
        int columnContent  = c.getColumnIndex("content");
        int columnCreateTime = c.getColumnIndex("create_datetime");
        int columnPriority = c.getColumnIndex("priority");

        int id = c.getInt(columnId);
        String content = c.getString(columnContent);
        String createTime = c.getString(columnCreateTime);
        String priorityValue = c.getString(columnPriority);

        LogEntity logEntity = new LogEntity();
        logEntity.setId(id);
        logEntity.setContent(content);
        logEntity.setCreateTime(createTime);
        // Priority.valueOf throws IllegalArgumentException if the stored name matches no Priority
        // constant; a null or empty value leaves the priority unset.
        if(!TextUtils.isEmpty(priorityValue)) logEntity.setPriority(Priority.valueOf(priorityValue));

        return logEntity;
    }
}
