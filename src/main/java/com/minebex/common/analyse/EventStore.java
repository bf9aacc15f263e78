/*
 * Persists events in the SQLite table event through AnalyseDbHelper and returns them for upload.
 * Every method is synchronized on the store, so inserts, loads, counts and deletes do not
 * interleave. Each insert gets a sequence number that continues from the last one saved under
 * event_num in preferences, so numbering carries over between runs. AnalyseTracker inserts in
 * trackEvent, loads and counts to decide on uploads, and deletes a batch once it is accepted.
 */
package com.minebex.common.analyse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minebex.common.analyse.bean.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class EventStore {

    private SQLiteOpenHelper dbHelper;
    /**
     * 自增长ID
     */
    private AtomicLong eventSeq;

    private SharedPreferences prefs;

    public EventStore(Context context) {
        dbHelper = AnalyseDbHelper.getInstance(context);
        prefs = PrefsHelper.getPrefs(context);
    }

    public synchronized long insertEvent(Event event) {
        long seq = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("eventType", event.getEventType());
            values.put("tm", event.getTm());
            values.put("kv", event.getKv());
            // Loaded on the first insert from the saved counter, or 0 if none is saved.
            if (eventSeq == null) {
                seq = prefs.getLong("event_num", 0);
                eventSeq = new AtomicLong(seq);
            }
            long num = eventSeq.incrementAndGet();
            // Wraps to 1 when the counter reaches Long.MAX_VALUE or turns non-positive; for
            // example, a saved 41 gives seq 42.
            if (num == Long.MAX_VALUE || num <= 0) {
                seq = 1;
                eventSeq = new AtomicLong(seq);
            } else {
                seq = num;
            }
            values.put("seq", seq);
            values.put("loc", event.getLocation());
            // The counter is saved before the row is inserted, so a failed insert still uses up
            // its number.
            PrefsHelper.apply(prefs.edit().putLong("event_num", seq));
            if (db.insert("event", null, values) == -1) {
                seq = -1;
            }
        } catch (Exception ex) {
            // -1 tells the caller that storing failed.
            seq = -1;
        }
        return seq;
    }

    public synchronized List<Event> loadEvents() {
        List<Event> events = new ArrayList<Event>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("event", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    // Columns are read by position 0 to 5 into the Event constructor, so the
                    // table's column order must match the constructor's parameter order; null
                    // columns become 0 or an empty string.
                    Event item = new Event(
                            cursor.isNull(0) ? 0 : cursor.getLong(0),
                            cursor.isNull(1) ? "" : cursor.getString(1),
                            cursor.isNull(2) ? "" : cursor.getString(2),
                            cursor.isNull(3) ? "" : cursor.getString(3),
                            cursor.isNull(4) ? 0 : cursor.getLong(4),
                            cursor.isNull(5) ? 0 : cursor.getLong(5));
                    events.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public synchronized int countEvents() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "SELECT COUNT(0) FROM event";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            // Errors are reported as an empty table.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes rows by each event's id inside one transaction; exceptions are swallowed.
     */
    public synchronized void deleteEvents(List<Event> events) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Event event : events) {
                    db.delete("event", "_id=?", new String[]{String.valueOf(event.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }
    }

}
