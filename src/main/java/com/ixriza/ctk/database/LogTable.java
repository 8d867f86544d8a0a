/*
 * Stores reports that could not be sent, one row per EventModel holding its time, status, payload
 * and reporter name, and reads them back or removes them. Every method is static and synchronized
 * on the class, so inserts, reads and deletes from different threads run one at a time against the
 * database the caller passes in. Rows are read in ascending _id order, which is insert order, and
 * deleted by the id each model received when it was inserted.
 */
package com.ixriza.ctk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.report.ReportManager2;

import java.util.ArrayList;

/**
 * The "log" table: live reports (launch, login, sdk, ...) that failed on the network, kept with
 * their reporter name in "what" until ReportDispatcher resends them. A null database does nothing.
 */
class LogTable {

    private static final String TABLE = "log";

    static synchronized void insert(SQLiteDatabase db, EventModel event) {
        if (db == null || event == null) {
            return;
        }
        try {
            // insertOrThrow returns the new row id; storing it on the event lets delete find the
            // row later. On failure the id is left as it was and the error goes to
            // ReportManager2.reportError.
            event.setId(db.insertOrThrow(TABLE, null, values(event)));
        } catch (Exception e) {
            reportInsertError(event.getWhatName(), "" + e);
        }
    }

    static synchronized void insertAll(SQLiteDatabase db, ArrayList<EventModel> events) {
        if (db == null || events == null) {
            return;
        }
        // One transaction for the whole batch; insert catches its own errors, so a failing row is
        // reported and skipped while the others still commit. Calling the synchronized insert from
        // here is fine because the class monitor is reentrant.
        db.beginTransaction();
        try {
            for (EventModel event : events) {
                insert(db, event);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The oldest rows first, at most limit of them.
     */
    static synchronized ArrayList<EventModel> query(SQLiteDatabase db, int limit) {
        ArrayList<EventModel> list = new ArrayList<>();
        if (db == null) {
            return list;
        }
        try (Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id",
                String.valueOf(Math.max(limit, 1)))) {
            while (cursor.moveToNext()) {
                EventModel event = new EventModel();
                event.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                event.setTimeMillis(cursor.getLong(cursor.getColumnIndexOrThrow("ts")));
                event.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                event.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                event.setWhatName(cursor.getString(cursor.getColumnIndexOrThrow("what")));
                list.add(event);
            }
        } catch (Exception e) {
            // A read error returns the rows built before it, possibly none.
            e.printStackTrace();
        }
        return list;
    }

    static synchronized void delete(SQLiteDatabase db, ArrayList<EventModel> events) {
        if (db == null || events == null) {
            return;
        }
        for (EventModel event : events) {
            // One delete per event, outside a transaction; an id with no row deletes nothing.
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(event.getId())});
        }
    }

    static synchronized long countByWhat(SQLiteDatabase db, String what) {
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE what = ?", new String[]{what})) {
            // An empty cursor or any error gives 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    static void reportInsertError(String whatName, String err) {
        ReportManager2.getInstance().reportError(whatName, "insert into the database failed: " + err);
    }

    private static ContentValues values(EventModel event) {
        ContentValues values = new ContentValues();
        values.put("ts", event.getTimeMillis());
        values.put("status", event.getStatus());
        values.put("data", event.getData());
        values.put("what", event.getWhatName());
        return values;
    }
}
