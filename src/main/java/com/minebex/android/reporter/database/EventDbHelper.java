/*
 * Opens the valsaro_report.db database and defines its single event table. getInstance keeps one
 * helper per process, created from the first context passed in. onUpgrade drops the table and
 * recreates it, so stored events are discarded whenever DATABASE_VERSION rises.
 */
package com.minebex.android.reporter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理数据库
 *
 */
class EventDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "event";
    public static final int DATABASE_VERSION = 1;
    private static SQLiteOpenHelper instance;

    private EventDbHelper(Context context) {
        super(context, "valsaro_report.db", null, DATABASE_VERSION);
    }

    public synchronized static SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing false means the CREATE statement has no IF NOT EXISTS guard.
        createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // EventStore reads rows by these positions, so inserting or reordering columns shifts the
        // indexes it uses.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'" + EventDbHelper.TABLE_NAME + "' ("
                +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'EVENTTYPE' TEXT," + // 1: eventType
                "'KV' TEXT," + // 2: kvJson
                "'LOC' TEXT," + // 3: extra
                "'TM' INTEGER," + // 4: tm
                "'SEQ' INTEGER);"; // 5: seq

        db.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + EventDbHelper.TABLE_NAME + "'";
        db.execSQL(sql);
    }
}
