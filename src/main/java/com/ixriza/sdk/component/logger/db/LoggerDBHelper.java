/*
 * SQLiteOpenHelper for a one-table database. Android calls onCreate on first open, and onUpgrade
 * when the stored version is lower than DB_VERSION.
 */
package com.ixriza.sdk.component.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the logger database holding the "log" table. state: 1 waiting, 2 fetched for a push,
 * -1 push failed; priority: Priority name.
 */
public class LoggerDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ixriza_sdk_logger.db";
    /**
     * Raising this runs onUpgrade, which drops every pending log.
     */
    private static final int DB_VERSION = 1;

    public LoggerDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless, and AUTOINCREMENT keeps deleted row ids
        // from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS log ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content TEXT, "
                + "create_datetime TEXT, "
                + "state INTEGER, "
                + "priority TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Pending logs are disposable; a schema change starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS log");
        // Recreates the table right after the drop, so the upgraded database is usable at once.
        onCreate(db);
    }
}
