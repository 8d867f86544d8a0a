/*
 * Opens the SQLite file ctk.db at schema version 3 and builds its tables. A fresh install goes
 * through onCreate, which makes all four tables at once. An older file goes through onUpgrade,
 * which adds only the tables its version lacked, so both paths must end at the same schema.
 */
package com.ixriza.ctk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixriza.ctk.device.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes Android call onUpgrade with the stored version, so a matching case is
     * needed there and the new table must also be added to onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "ctk.db";

    public DatabaseHelper(final Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.logError("OneMTCTK_", "SQLiteDatabase onCreate");
        db.execSQL(AddressColumns.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT,what TEXT)");
        db.execSQL(ClientEventColumns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.logError("OneMTCTK_", "onUpgrade:oldVersion=" + oldVersion+"&newVersion="+newVersion);
        // Version 1 creates log and falls into case 2, which creates client_event; 3 or any other
        // value reaches default and changes nothing. Each step has its own try, so a failed
        // CREATE, such as one for an existing table, is printed and the next step still runs.
        switch (oldVersion) {
            case 1:
                try {
                    Logger.logError("OneMTCTK_", "create new log table start");
                    db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT,what TEXT)");
                    Logger.logError("OneMTCTK_", "create new log table over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // falls through: version 1 also lacks the client_event table
            case 2:
                try {
                    Logger.logError("OneMTCTK_", "create client_event table start");
                    db.execSQL(ClientEventColumns.CREATE_TABLE_SQL);
                    Logger.logError("OneMTCTK_", "create client_event table over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }
}
