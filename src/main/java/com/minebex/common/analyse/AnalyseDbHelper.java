/*
 * Owns the local SQLite database that holds one event table of analytics records, one row per
 * event with its type, key-value text, location text, time and sequence number. getInstance hands
 * out a single process-wide helper, so every caller shares one open database, and an upgrade
 * rebuilds the table from scratch.
 */
package com.minebex.common.analyse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AnalyseDbHelper extends SQLiteOpenHelper {

    public static final String EVENT_TABLE = "event";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every stored event.
     */
    public static final int DB_VERSION = 2;

    private static SQLiteOpenHelper instance;

    private AnalyseDbHelper(Context context) {
        super(context, "analyse_beisheng.db", null, DB_VERSION);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyseDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        String sql = "CREATE TABLE " + constraint + "'" + EVENT_TABLE + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "'EVENTTYPE' TEXT," + // 1
                "'KV' TEXT," + // 2
                "'LOC' TEXT," + // 3
                "'TM' INTEGER," + // 4
                "'SEQ' INTEGER);";

        db.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + EVENT_TABLE + "'";
        db.execSQL(sql);
    }

}
