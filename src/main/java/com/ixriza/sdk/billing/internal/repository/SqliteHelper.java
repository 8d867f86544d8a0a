/*
 * Opens the database named by ICache.PAY at schema version 2 and creates its key/value table.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqliteHelper extends SQLiteOpenHelper {

  /**
   * These names must match the column names written out in the CREATE TABLE text below.
   */
  static final String columnKey = "col_key";
  static final String columnValue = "col_value";

  private static final int version = 2;

  SqliteHelper(Context context) {
    super(context, ICache.PAY, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS \"t_96bfb86fe2578bde\" (\n"
        + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n"//自增ID
        + "col_key TEXT UNIQUE,\n"//transactionsn
        + "col_value TEXT\n"//PayInfo
        + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // newVersion is always 2 here, so any upgrade, such as one from version 1, re-runs the IF NOT
    // EXISTS create: a missing table is added and existing rows are kept.
    if (newVersion == version) {
      db.execSQL("CREATE TABLE IF NOT EXISTS \"t_96bfb86fe2578bde\" (\n"
          + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n"//自增ID
          + "col_key TEXT UNIQUE,\n"//transactionsn
          + "col_value TEXT\n"//PayInfo
          + ");");
    }
  }
}
