/*
 * Keeps entries as key/value rows in the database opened through SqliteHelper, which is opened for
 * writing once, in the constructor.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.component.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

class SqliteCache implements ICache {

  private SQLiteDatabase database;

  SqliteCache(Context context) {
    SqliteHelper helper = new SqliteHelper(context);
    // Opening happens here, on the caller's thread, and may create or upgrade the database.
    database = helper.getWritableDatabase();
  }

  @Override
  public void save(String key, String value) {
    if (database != null) {
      ContentValues contentValues = new ContentValues(2);
      contentValues.put(SqliteHelper.columnKey, key);
      contentValues.put(SqliteHelper.columnValue, value);
      try {
        // col_key is UNIQUE, so REPLACE deletes any existing row for the key and inserts a new
        // one. Errors are printed rather than thrown.
        database.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void delete(String key) {
    if (database != null) {
      database.delete(TABLE, SqliteHelper.columnKey + " = ?", new String[]{key});
    }
  }

  @Override
  public String query(String key) {
    // Stays "" when no row matches or the query fails, which CacheManager treats as a miss.
    String value = "";
    Cursor cursor = null;
    try {
      cursor = database.query(TABLE, new String[]{SqliteHelper.columnValue},
          SqliteHelper.columnKey + " = ?", new String[]{key},
          null, null, null);
      // Only the first row is read; the UNIQUE key allows at most one row per key.
      if (cursor.moveToNext()) {
        value = cursor.getString(cursor.getColumnIndex(SqliteHelper.columnValue));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs even when the query throws, at which point the cursor may still be null.
      FileUtil.closeQuietly(cursor);
    }
    return value;
  }

  @Override
  public Set<String> queryAllKeys() {
    // Always returns a set, which is empty on error and never null.
    Set<String> keySet = new HashSet<>();
    Cursor cursor = null;
    try {
      cursor = database.query(TABLE, new String[]{SqliteHelper.columnKey},
          null, null,
          null, null, null);
      while (cursor.moveToNext()) {
        keySet.add(cursor.getString(cursor.getColumnIndex(SqliteHelper.columnKey)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      FileUtil.closeQuietly(cursor);
    }
    return keySet;
  }

}
