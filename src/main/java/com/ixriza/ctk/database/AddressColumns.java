/*
 * Names the address table and its domain and ip text columns, and builds the CREATE TABLE
 * statement that DatabaseHelper runs when it first creates the database.
 */
package com.ixriza.ctk.database;

import android.provider.BaseColumns;

public class AddressColumns implements BaseColumns {

    public static final String TABLE_NAME = "address";

    public static final String COLUMN_DOMAIN = "domain";
    public static final String COLUMN_IP = "ip";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DOMAIN + " TEXT, "
            + COLUMN_IP + " TEXT"
            + ")";
}
