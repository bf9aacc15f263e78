/*
 * Persists event records in the single SQLite table defined by EventDbHelper and hands out
 * increasing sequence numbers saved in shared preferences. Every public method is synchronized on
 * the store instance and swallows exceptions, returning -1, an empty or partial list, or 0
 * instead. The query methods read columns by position, so they depend on the column order in
 * EventDbHelper.createTable.
 */
package com.minebex.android.reporter.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minebex.android.reporter.bean.EventRecord;
import com.minebex.android.reporter.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 数据库操作
 */
public class EventStore {

    private SQLiteOpenHelper dbHelper;

    private SharedPreferences prefs;
    /**
     * Created lazily on the first insert from the persisted "event_num" value and null until then.
     */
    private AtomicLong sequence;

    public EventStore(Context context) {
        dbHelper = EventDbHelper.getInstance(context);
        prefs = PreferenceUtils.getPrefs(context);
    }

    public synchronized long insert(EventRecord record) {
        long seq = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("eventType", record.getEventType());
            values.put("tm", record.getTm());
            values.put("kv", record.getKvJson());

            // Each EventStore instance loads its own copy of the counter, once, on its first
            // insert.
            if (sequence == null) {
                sequence = new AtomicLong(prefs.getLong("event_num", 0));
            }
            seq = sequence.incrementAndGet();
            // Wraps to 1 when the counter reaches Long.MAX_VALUE or is not positive; for example,
            // a stored value of -5 increments to -4, which becomes 1.
            if (seq == Long.MAX_VALUE || seq <= 0) {
                sequence = new AtomicLong(1);
                seq = 1;
            }
            values.put("seq", seq);
            values.put("loc", record.getExtra());
            // The counter is saved before the row insert, so the number is consumed even if the
            // row is not written.
            PreferenceUtils.applyEditor(prefs.edit().putLong("event_num", seq));

            if (db.insert(EventDbHelper.TABLE_NAME, null, values) == -1) {
                seq = -1;
            }
        } catch (Exception e) {
            seq = -1;
        }
        // Returns the sequence number, not the SQLite row id; -1 means the row was not written.
        return seq;
    }

    public synchronized List<EventRecord> queryAll() {

        List<EventRecord> events = new ArrayList<EventRecord>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(EventDbHelper.TABLE_NAME, null, null, null, null, null, null);
            // An empty table returns the empty list before moveToFirst is relied on.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
            } else {
                return events;
            }

            do {
                // Positions follow the table's column order; null values become empty strings or 0
                // rather than failing the read.
                EventRecord record = new EventRecord(cursor.isNull(0) ? 0 : cursor.getLong(0), // rowId
                        cursor.isNull(1) ? "" : cursor.getString(1), // eventType
                        cursor.isNull(2) ? "" : cursor.getString(2), // kv
                        cursor.isNull(3) ? "" : cursor.getString(3), // loc
                        cursor.isNull(4) ? 0 : cursor.getLong(4), // tm
                        cursor.isNull(5) ? 0 : cursor.getLong(5)); // seq

                events.add(record);
            } while (cursor.moveToNext());
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public synchronized List<EventRecord> queryByLoc(String loc) {
        List<EventRecord> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Fetches every row and filters by loc in Java rather than in SQL; a null loc throws
            // in the loop and the swallowed exception leaves an empty list.
            cursor = db.query(EventDbHelper.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
            } else {
                return events;
            }

            do {
                EventRecord record = new EventRecord(cursor.isNull(0) ? 0 : cursor.getLong(0), // rowId
                        cursor.isNull(1) ? "" : cursor.getString(1), // eventType
                        cursor.isNull(2) ? "" : cursor.getString(2), // kv
                        cursor.isNull(3) ? "" : cursor.getString(3), // loc
                        cursor.isNull(4) ? 0 : cursor.getLong(4), // tm
                        cursor.isNull(5) ? 0 : cursor.getLong(5)); // seq
                // Compares against the LOC column, which saveEvent fills from the EventRecord
                // extra field.
                if (loc.equals(record.getExtra())) {
                    events.add(record);
                }

            } while (cursor.moveToNext());
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public synchronized int count() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // COUNT(0) counts every row regardless of column values.
            cursor = db.rawQuery("SELECT COUNT(0) FROM " + EventDbHelper.TABLE_NAME, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
            } else {
                return 0;
            }

            return cursor.getInt(0);
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public synchronized int countByLoc(String loc) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Filters on the LOC column in SQL, unlike queryByLoc, which filters in Java; any
            // exception yields 0.
            cursor = db.rawQuery("SELECT COUNT(0) FROM " + EventDbHelper.TABLE_NAME + " where LOC=?",
                    new String[]{loc});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
            } else {
                return 0;
            }

            return cursor.getInt(0);
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public synchronized void delete(List<EventRecord> records) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All deletes run in one transaction, so they commit together once
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            try {
                for (EventRecord record : records) {
                    // Rows are matched by the _id primary key from EventRecord.getRowId(), not by seq.
                    db.delete(EventDbHelper.TABLE_NAME, "_id=?", new String[]{String.valueOf(record.getRowId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }
}
