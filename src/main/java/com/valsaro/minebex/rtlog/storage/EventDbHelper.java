/*
 * Creates and versions the SQLite file behind EventDao, with one helper per process and two
 * tables. On upgrade it first makes sure both tables exist, then runs the registered migrations
 * whose version falls in the upgrade range.
 */
package com.valsaro.minebex.rtlog.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLite Database Helper for RtLog event storage
 */
class EventDbHelper extends SQLiteOpenHelper {
    // Database version
    private static final int DB_VERSION = 2;

    static final String TABLE_EVENT = "event";
    static final String TABLE_HISTORY = "history";

    /**
     * Created on the first getInstance call with that call's context; later calls return the same
     * helper and ignore their context.
     */
    private static SQLiteOpenHelper instance;

    private EventDbHelper(Context context) {
        super(context, "exampleRtlog.db", null, DB_VERSION);
    }

    static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (null == instance) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create base tables first
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ensure base tables exist
        createTables(db);
        // Run migrations
        runMigrations(db, oldVersion, newVersion);
    }

    private void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this on an existing database without touching data
        // already stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'event' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'event_Type' TEXT,'ad_track' TEXT,'ts' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'history' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'content' TEXT);");
    }

    private void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<MigrationRegistry.Migration> migrations = MigrationRegistry.getMigrations();

        db.beginTransaction();
        try {
            for (MigrationRegistry.Migration migration : migrations) {
                // Only execute migrations in (oldVersion, newVersion] range
                if (migration.getVersion() > oldVersion && migration.getVersion() <= newVersion) {
                    for (String sql : migration.getSqlStatements()) {
                        try {
                            // A failing statement is printed and skipped, so later statements
                            // still run and the transaction is still committed.
                            db.execSQL(sql);
                        } catch (SQLException e) {
                            // Continue even if one statement fails
                            e.printStackTrace();
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
