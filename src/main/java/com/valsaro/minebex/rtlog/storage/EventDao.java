/*
 * Stores events and history entries in the two SQLite tables that EventDbHelper creates, and reads
 * them back. Every method gets the shared singleton helper and opens the database for each call.
 * Only cursors are closed; the database stays open. Single-row inserts and deletes print their
 * errors and return -1 or nothing. The list variants wrap all their rows in one transaction, so a
 * failure part way leaves the table unchanged. Events read by queryEvents carry their _id, which
 * deleteEvents uses to remove exactly those rows.
 */
package com.valsaro.minebex.rtlog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.minebex.rtlog.bean.Event;
import com.valsaro.minebex.rtlog.bean.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Event DAO - Data Access Object for database operations
 */
public class EventDao {

    /**
     * Points at the process-wide helper, so all EventDao instances share one database, but the
     * synchronized methods lock only this instance, not the others.
     */
    private SQLiteOpenHelper dbHelper;

    public EventDao(Context context) {
        dbHelper = EventDbHelper.getInstance(context);
    }

    /**
     * Insert an event
     */
    public synchronized long insertEvent(Event event) {
        // Stays -1 if opening or inserting throws; SQLiteDatabase.insert also returns -1 on
        // failure and otherwise returns the new row id.
        long result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Column names must match those in EventDbHelper.createTables, including the
            // mixed-case event_Type.
            values.put("event_Type", event.getEventType());
            values.put("ad_track", event.getAdTrack());
            values.put("ts", event.getTs());

            result = db.insert(EventDbHelper.TABLE_EVENT, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Insert event history
     */
    public synchronized long insertHistory(String content) {
        long result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("content", content);

            result = db.insert(EventDbHelper.TABLE_HISTORY, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Insert events in transaction
     */
    public synchronized long insertEvents(List<Event> events) {
        long result = -1;
        // The database is opened outside the try, so a failure to open it reaches the caller
        // instead of being printed as in insertEvent.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            for (Event event : events) {
                ContentValues values = new ContentValues();
                values.put("event_Type", event.getEventType());
                values.put("ad_track", event.getAdTrack());
                values.put("ts", event.getTs());

                // Only the last row id is kept, so the return value is the id of the final event,
                // or -1 for an empty list.
                result = db.insert(EventDbHelper.TABLE_EVENT, null, values);
            }
            // Without this mark, endTransaction rolls back every insert made in the loop.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Query all events
     */
    public synchronized List<Event> queryEvents() {
        List<Event> events = new ArrayList<Event>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Null columns select every column in table order, so the reads below use positions 0
            // to 3: _id, event_Type, ad_track and ts.
            cursor = db.query(EventDbHelper.TABLE_EVENT, null, null, null, null, null, null);

            // An empty table yields an empty list, never null; NULL cells become 0 or the empty
            // string.
            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    Event event = new Event(
                        cursor.isNull(0) ? 0 : cursor.getLong(0),       //_id
                        cursor.isNull(1) ? "" : cursor.getString(1),    //event_Type
                        cursor.isNull(2) ? "" : cursor.getString(2),    //ad_track
                        cursor.isNull(3) ? "" : cursor.getString(3));   //ts
                    events.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here but the database is not, because the database belongs to
            // the shared helper.
            if (null != cursor) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Query all history
     */
    public synchronized List<History> queryHistory() {
        List<History> histories = new ArrayList<History>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(EventDbHelper.TABLE_HISTORY, null, null, null, null, null, null);

            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    History history = new History(
                        cursor.isNull(0) ? 0 : cursor.getLong(0),       //_id
                        cursor.isNull(1) ? "" : cursor.getString(1));   //content
                    histories.add(history);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Count total events
     */
    public synchronized int countEvents() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int num = 0;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT COUNT(0) FROM " + EventDbHelper.TABLE_EVENT;
            // COUNT(0) counts every row whatever its columns hold, giving one row with one
            // integer.
            cursor = db.rawQuery(sql, null);
            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                num = cursor.getInt(0);
            }
        } catch (Exception e) {
            // count stays 0 on failure
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Delete events
     */
    public synchronized void deleteEvents(List<Event> events) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Event event : events) {
                // Rows are matched only by _id, and AUTOINCREMENT ids start at 1, so an Event
                // whose id is 0 deletes nothing.
                String whereClause = "_id=?";
                String[] whereArgs = {String.valueOf(event.getId())};
                db.delete(EventDbHelper.TABLE_EVENT, whereClause, whereArgs);
            }
            // All deletions in the call commit together; an exception in the loop rolls back the
            // ones already made.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete history
     */
    public synchronized void deleteHistory(History history) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_id=?";
            // Removes at most one row, the one whose _id equals history.getId(); errors are
            // printed and ignored.
            String[] whereArgs = {String.valueOf(history.getId())};
            db.delete(EventDbHelper.TABLE_HISTORY, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
