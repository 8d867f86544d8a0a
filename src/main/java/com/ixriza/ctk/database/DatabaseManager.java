/*
 * Keeps one process-wide SQLite handle and offers load, save, count and delete calls for the
 * address, event and client_event tables, plus pass-through calls for the log table kept by
 * LogTable. The handle is opened once, when getInstance first runs; if opening fails it stays
 * null, and every method that checks it returns an empty or zero result. Address calls lock on
 * addressLock, while event and client_event calls share eventLock. Events move in a cycle: inserts
 * store row ids on the models, the load methods read a batch with ids, and the delete methods
 * remove rows by those ids.
 */
package com.ixriza.ctk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.device.DesCipher;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.model.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Database Manager
 */
public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * The JVM builds INSTANCE the first time getInstance touches InstanceHolder, so construction
     * happens once and lazily, without explicit locking.
     */
    private static class InstanceHolder {
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Empty arrays used only as monitors: addressLock covers the address table, and eventLock
     * covers both event tables, so event and client_event work never overlaps.
     */
    private byte[] addressLock = new byte[0];
    private byte[] eventLock = new byte[0];

    /**
     * CTKLibrary must already hold the Application, since the helper is built from it.
     * getWritableDatabase may create or upgrade the file here, and any Throwable is printed and
     * leaves database null.
     */
    private DatabaseManager() {
        dbHelper = new DatabaseHelper(CTKLibrary.getInstance().getApplication());
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Closes the helper's connection but leaves the database field holding its reference.
     */
    public void close() {
        try {
            dbHelper.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces the whole address table with the given list, passing both fields of each row
     * through DesCipher.encrypt with DesCipher.getKey(); loadAddresses and loadAddressMap reverse
     * this with DesCipher.decrypt.
     */
    public void saveAddresses(final ArrayList<AddressModel> addresses) {
        if (database == null)
            return;
        synchronized (addressLock) {
            // The delete runs and commits on its own before the transaction opens, so if the
            // insert loop then throws, the inserts roll back and the table is left empty. Calling
            // deleteAddresses while holding addressLock works because Java monitors are reentrant.
            deleteAddresses();
            // One ContentValues is reused for every row and cleared after each insert, so no
            // column carries over to the next row.
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                for (AddressModel address : addresses) {
                    values.put(AddressColumns.COLUMN_DOMAIN, DesCipher.encrypt(DesCipher.getKey(), address.getDomain()));
                    values.put(AddressColumns.COLUMN_IP, DesCipher.encrypt(DesCipher.getKey(), address.getIp()));
                    // insert signals a failed row by returning -1 rather than throwing, so that
                    // row is skipped and the rest still commit.
                    database.insert(AddressColumns.TABLE_NAME, null, values);
                    values.clear();
                }
                // Reached only if nothing escaped the loop; otherwise endTransaction rolls back
                // every row inserted in this call.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Same replace-all as saveAddresses, but flattens a map of lists. The map keys are never
     * written: each row's domain comes from its AddressModel, so loadAddressMap regroups by stored
     * domain, not by the original key.
     */
    public void saveAddressMap(final HashMap<String, ArrayList<AddressModel>> addressHashMap) {
        if (database == null)
            return;
        synchronized (addressLock) {
            deleteAddresses();
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                Set<Map.Entry<String, ArrayList<AddressModel>>> entrySet = addressHashMap.entrySet();
                for (Map.Entry<String, ArrayList<AddressModel>> entry : entrySet) {
                    for (AddressModel addr : entry.getValue()) {
                        values.put(AddressColumns.COLUMN_DOMAIN, DesCipher.encrypt(DesCipher.getKey(), addr.getDomain()));
                        values.put(AddressColumns.COLUMN_IP, DesCipher.encrypt(DesCipher.getKey(), addr.getIp()));
                        database.insert(AddressColumns.TABLE_NAME, null, values);
                        values.clear();
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds a map from decrypted domain to its addresses. For example, rows (a, x), (a, y), (b,
     * z) give {a: [x, y], b: [z]}, each list in cursor order, since no ORDER BY is given.
     */
    public HashMap<String, ArrayList<AddressModel>> loadAddressMap() {
        if (database == null)
            return new HashMap<>();
        HashMap<String, ArrayList<AddressModel>> addressHashMap;
        synchronized (addressLock) {
            addressHashMap = new HashMap<>();
            Cursor cursor = null;
            try {
                // On any exception the entries read so far are still returned, so the caller
                // cannot tell a partial map from a complete one.
                cursor = database.query(AddressColumns.TABLE_NAME, null, null, null, null, null, null);
                final int colDomain = cursor.getColumnIndexOrThrow(AddressColumns.COLUMN_DOMAIN);
                final int colIp = cursor.getColumnIndexOrThrow(AddressColumns.COLUMN_IP);
                while (cursor.moveToNext()) {
                    String rawDomain = cursor.getString(colDomain);
                    rawDomain = DesCipher.decrypt(DesCipher.getKey(), rawDomain);

                    // Creates the list the first time a domain is seen and reuses it for later
                    // rows with that domain.
                    ArrayList<AddressModel> addresses = addressHashMap.get(rawDomain);
                    if (addresses == null) {
                        addresses = new ArrayList<>();
                        addressHashMap.put(rawDomain, addresses);
                    }

                    AddressModel addressModel = new AddressModel();
                    addressModel.setDomain(rawDomain);
                    String rawIp = cursor.getString(colIp);
                    rawIp = DesCipher.decrypt(DesCipher.getKey(), rawIp);
                    addressModel.setIp(rawIp);
                    addresses.add(addressModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return addressHashMap;
    }

    /**
     * Flat form of loadAddressMap: one AddressModel per row, with domain and ip decrypted, in
     * cursor order. It returns an empty list when there is no database, and whatever was read
     * before an exception otherwise.
     */
    public ArrayList<AddressModel> loadAddresses() {
        if (database == null)
            return new ArrayList<>();
        ArrayList<AddressModel> addresses;
        synchronized (addressLock) {
            addresses = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = database.query(AddressColumns.TABLE_NAME, null, null, null, null, null, null);
                final int colDomain = cursor.getColumnIndexOrThrow(AddressColumns.COLUMN_DOMAIN);
                final int colIp = cursor.getColumnIndexOrThrow(AddressColumns.COLUMN_IP);
                while (cursor.moveToNext()) {
                    AddressModel addressModel = new AddressModel();
                    String rawDomain = cursor.getString(colDomain);
                    rawDomain = DesCipher.decrypt(DesCipher.getKey(), rawDomain);
                    addressModel.setDomain(rawDomain);
                    String rawIp = cursor.getString(colIp);
                    rawIp = DesCipher.decrypt(DesCipher.getKey(), rawIp);
                    addressModel.setIp(rawIp);
                    addresses.add(addressModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return addresses;
    }

    /**
     * Removes every address row and returns how many were removed. A result of 0 covers an empty
     * table, a missing database and a caught failure alike.
     */
    public int deleteAddresses() {
        if (database == null)
            return 0;
        synchronized (addressLock) {
            int count = 0;
            try {
                count = database.delete(AddressColumns.TABLE_NAME, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Counts event rows with a compiled COUNT(*) statement; an error is printed and reported as 0.
     */
    public long getEventCount() {
        if (database == null)
            return 0;
        synchronized (eventLock) {
            long count = 0;

            try {
                final String sql = "SELECT COUNT(*) FROM event";
                SQLiteStatement sqLiteStatement = database.compileStatement(sql);
                count = sqLiteStatement.simpleQueryForLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Writes one event row and stores its new row id on the event. A null event throws from
     * getWhatName before any transaction starts. A failed insert is logged and passed with the
     * what-name to LogTable.reportInsertError, the event gets id -1, and the transaction still
     * commits, since nothing else was written.
     */
    public void insertEvent(final EventModel event) {
        if (database == null)
            return;
        synchronized (eventLock) {
            final String whatName = event.getWhatName();
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                // The what-name is not stored in this table, so loadEvents returns models without
                // it.
                values.put("ts", event.getTimeMillis());
                values.put("data", event.getData());
                values.put("status", event.getStatus());
                long id = -1;
                try {
                    // insertOrThrow is used instead of insert so the SQLException text is
                    // available for reporting.
                    id = database.insertOrThrow("event", null, values);
                } catch (SQLException e) {
                    Logger.logError("Error inserting " + values + "；" + e);
                    LogTable.reportInsertError(whatName, "" + e);
                }
                // 记录插入记录的id
                event.setId(id);
                values.clear();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogTable.reportInsertError(whatName, "" + e);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Batch form of insertEvent under one transaction. Rows that fail to insert get id -1 while
     * the others commit. If an exception escapes the loop, the whole batch rolls back, but events
     * handled before it keep the ids they were given.
     */
    public void insertEvents(ArrayList<EventModel> events) {
        if (database == null)
            return;
        synchronized (eventLock) {
            // Tracks the event being handled so the outer catch reports its what-name. A null list
            // throws at the for-each inside the try and is reported with this empty name.
            String whatName = "";
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                for (EventModel event : events) {
                    whatName = event.getWhatName();
                    values.put("ts", event.getTimeMillis());
                    values.put("data", event.getData());
                    values.put("status", event.getStatus());
                    long id = -1;
                    try {
                        id = database.insertOrThrow("event", null, values);
                    } catch (SQLException e) {
                        Logger.logError("Error inserting " + values + "；" + e);
                        LogTable.reportInsertError(whatName, "" + e);
                    }
                    // 记录插入记录的id
                    event.setId(id);
                    values.clear();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogTable.reportInsertError(whatName, "" + e);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads up to batchSize event rows, with id, ts, data and status filled in. The limit reaches
     * SQLite as text, so 50 becomes LIMIT 50, 0 returns nothing, and SQLite treats a negative
     * value as no limit. No ORDER BY is given. deleteEvents matches on the ids set here.
     */
    public ArrayList<EventModel> loadEvents(final int batchSize) {
        if (database == null)
            return new ArrayList<>();
        synchronized (eventLock) {
            ArrayList<EventModel> list = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = database.query("event", null, null, null, null, null, null,
                        String.valueOf(batchSize));
                final int colId = cursor.getColumnIndexOrThrow("_id");
                final int colTs = cursor.getColumnIndexOrThrow("ts");
                final int colData = cursor.getColumnIndexOrThrow("data");
                final int colStatus = cursor.getColumnIndexOrThrow("status");

                while (cursor.moveToNext()) {
                    EventModel eventRecord = new EventModel();
                    eventRecord.setId(cursor.getLong(colId));
                    eventRecord.setTimeMillis(cursor.getLong(colTs));
                    eventRecord.setData(cursor.getString(colData));
                    eventRecord.setStatus(cursor.getInt(colStatus));
                    list.add(eventRecord);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }
    }

    /**
     * A null or empty list returns before a transaction opens. Otherwise each event's row is
     * deleted by id in one transaction, so an exception rolls back every delete in the call. An id
     * of -1 from a failed insert matches no row.
     */
    public void deleteEvents(ArrayList<EventModel> events) {
        if (database == null || events == null || events.size() == 0)
            return;
        synchronized (eventLock) {
            database.beginTransaction();
            try {
                for (EventModel event : events) {
                    database.delete("event", "_id = ?", new String[]{String.valueOf(event.getId())});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Same as getEventCount but for client_event. It shares eventLock, so it also waits on any
     * event-table work.
     */
    public long getClientEventCount() {
        if (database == null)
            return 0;
        synchronized (eventLock) {
            long count = 0;

            try {
                final String sql = "SELECT COUNT(*) FROM " + ClientEventColumns.TABLE_NAME;
                SQLiteStatement sqLiteStatement = database.compileStatement(sql);
                count = sqLiteStatement.simpleQueryForLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Mirror of insertEvent for client_event, with the same id -1 and reporting rules; the
     * what-name is reported but not stored.
     */
    public void insertClientEvent(final EventModel event) {
        if (database == null)
            return;
        synchronized (eventLock) {
            final String whatName = event.getWhatName();
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                values.put(ClientEventColumns.COLUMN_TS, event.getTimeMillis());
                values.put(ClientEventColumns.COLUMN_DATA, event.getData());
                values.put(ClientEventColumns.COLUMN_STATUS, event.getStatus());
                long id = -1;
                try {
                    id = database.insertOrThrow(ClientEventColumns.TABLE_NAME, null, values);
                } catch (SQLException e) {
                    Logger.logError("Error inserting " + values + "；" + e);
                    LogTable.reportInsertError(whatName, "" + e);
                }
                // 记录插入记录的id
                event.setId(id);
                values.clear();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogTable.reportInsertError(whatName, "" + e);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirror of insertEvents for client_event: one transaction, id -1 for each failed row, and a
     * rollback of the whole batch on any other exception.
     */
    public void insertClientEvents(ArrayList<EventModel> events) {
        if (database == null)
            return;
        synchronized (eventLock) {
            String whatName = "";
            ContentValues values = new ContentValues();
            database.beginTransaction();
            try {
                for (EventModel event : events) {
                    whatName = event.getWhatName();
                    values.put(ClientEventColumns.COLUMN_TS, event.getTimeMillis());
                    values.put(ClientEventColumns.COLUMN_DATA, event.getData());
                    values.put(ClientEventColumns.COLUMN_STATUS, event.getStatus());
                    long id = -1;
                    try {
                        id = database.insertOrThrow(ClientEventColumns.TABLE_NAME, null, values);
                    } catch (SQLException e) {
                        Logger.logError("Error inserting " + values + "；" + e);
                        LogTable.reportInsertError(whatName, "" + e);
                    }
                    // 记录插入记录的id
                    event.setId(id);
                    values.clear();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogTable.reportInsertError(whatName, "" + e);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirror of loadEvents on client_event, with the same LIMIT handling and no ORDER BY.
     */
    public ArrayList<EventModel> loadClientEvents(final int batchSize) {
        if (database == null)
            return new ArrayList<>();
        synchronized (eventLock) {
            ArrayList<EventModel> list = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = database.query(ClientEventColumns.TABLE_NAME, null, null, null, null, null, null,
                        String.valueOf(batchSize));
                final int colId = cursor.getColumnIndexOrThrow(ClientEventColumns._ID);
                final int colTs = cursor.getColumnIndexOrThrow(ClientEventColumns.COLUMN_TS);
                final int colData = cursor.getColumnIndexOrThrow(ClientEventColumns.COLUMN_DATA);
                final int colStatus = cursor.getColumnIndexOrThrow(ClientEventColumns.COLUMN_STATUS);

                while (cursor.moveToNext()) {
                    EventModel eventRecord = new EventModel();
                    eventRecord.setId(cursor.getLong(colId));
                    eventRecord.setTimeMillis(cursor.getLong(colTs));
                    eventRecord.setData(cursor.getString(colData));
                    eventRecord.setStatus(cursor.getInt(colStatus));
                    list.add(eventRecord);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }
    }

    /**
     * Mirror of deleteEvents on client_event, matching on the _id column from ClientEventColumns.
     */
    public void deleteClientEvents(ArrayList<EventModel> events) {
        if (database == null || events == null || events.size() == 0)
            return;
        synchronized (eventLock) {
            database.beginTransaction();
            try {
                for (EventModel event : events) {
                    database.delete(ClientEventColumns.TABLE_NAME, ClientEventColumns._ID + " = ?", new String[]{String.valueOf(event.getId())});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * This and the four calls below forward to LogTable with the database field as it is. This
     * class takes no null check and no lock for them, so null and concurrency handling rest on
     * LogTable.
     */
    public void saveEvent(EventModel event) {
        LogTable.insert(database, event);
    }

    public void saveEvents(ArrayList<EventModel> events) {
        LogTable.insertAll(database, events);
    }

    public ArrayList<EventModel> loadEventsBatch(final int batchSize) {
        return LogTable.query(database, batchSize);
    }

    public void removeEvents(ArrayList<EventModel> events) {
        LogTable.delete(database, events);
    }

    /**
     * Passes the what value through unchanged to LogTable.countByWhat.
     */
    public long countEventsWithWhat(final String what) {
        return LogTable.countByWhat(database, what);
    }

}
