/*
 * Names the client_event table and its ts, status and data columns, and builds its CREATE TABLE
 * statement, which DatabaseHelper runs both on first creation and when upgrading from version 1 or
 * 2.
 */
package com.ixriza.ctk.database;

import android.provider.BaseColumns;

public class ClientEventColumns implements BaseColumns {

    public static final String TABLE_NAME = "client_event";

    public static final String COLUMN_TS = "ts";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_DATA = "data";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TS + " INTEGER, "
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_DATA + " TEXT"
            + ")";
}
