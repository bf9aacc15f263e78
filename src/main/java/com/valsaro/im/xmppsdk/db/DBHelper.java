/*
 * The IM client's SQLite database: messages, conversations and contacts. delectAllIMData wipes all
 * three (on logout).
 */
package com.valsaro.im.xmppsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton SQLiteOpenHelper over the file im.db at schema version 1; SQLiteOpenHelper calls
 * onCreate only when that file does not exist yet.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Package-private table names shared with the DAOs in this package, so their queries and the
     * schema below use the same strings.
     */
    static final String TABLE_MESSAGE = "im_message";
    static final String TABLE_CONVERSATION = "im_conversation";
    static final String TABLE_CONTACT = "im_contact";

    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "im.db", null, 1);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-wide instance never holds on to an
            // activity.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique_id is the primary key, which lets MessageDao's insert with CONFLICT_REPLACE
        // overwrite a message that is saved twice.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (unique_id TEXT PRIMARY KEY, chatter_id TEXT, from_id TEXT,"
                + " to_id TEXT, direct INTEGER, msg_type INTEGER, body TEXT, remark TEXT, msg_time INTEGER,"
                + " status TEXT, is_read INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATION + " (chatter_id TEXT PRIMARY KEY, is_group INTEGER,"
                + " direct INTEGER, newest_content TEXT, newest_sender TEXT, newest_msg_id TEXT, newest_time INTEGER,"
                + " unread INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (id TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void delectAllIMData(Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        // A null where clause deletes every row; the tables themselves stay, so nothing has to be
        // re-created after logout.
        db.delete(TABLE_MESSAGE, null, null);
        db.delete(TABLE_CONVERSATION, null, null);
        db.delete(TABLE_CONTACT, null, null);
    }
}
