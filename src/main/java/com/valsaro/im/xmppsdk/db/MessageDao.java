/*
 * Stores chat messages by their unique id, with their delivery status.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsaro.im.xmppsdk.bean.ChatMessage;

/**
 * DAO for im_message over the shared DBHelper; there is one instance per process, created on the
 * first getInstant call.
 */
public class MessageDao {

    private static MessageDao instance;
    private final DBHelper helper;

    private MessageDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static synchronized MessageDao getInstant(Context context) {
        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }

    public void insertMessage(ChatMessage message, ChatMessage.Status status, boolean isRead) {
        // The status is written into the passed object as well as into the row, so the caller's
        // message matches what was stored.
        message.setStatus(status);
        ContentValues values = new ContentValues();
        values.put("unique_id", message.getmUniqueId());
        // chatter_id keys the row by chat: the group id for group messages, otherwise the other
        // participant.
        values.put("chatter_id", message.isGroup() ? message.getGroupId() : message.getParticipant());
        values.put("from_id", message.getFrom());
        values.put("to_id", message.getTo());
        // direct is stored as the enum ordinal and read back by index in getMsgByMsgId, so
        // reordering ChatMessage.Direct changes the meaning of rows already stored.
        values.put("direct", message.getmDirect().ordinal());
        values.put("msg_type", message.getMsgType());
        values.put("body", message.getBody());
        values.put("remark", message.getRemark());
        values.put("msg_time", message.getMsgTime());
        // status is stored by constant name; getMsgByMsgId reads it with valueOf, which throws for
        // a name that is no longer in ChatMessage.Status.
        values.put("status", status.name());
        values.put("is_read", isRead ? 1 : 0);
        // With CONFLICT_REPLACE, inserting a unique_id that already exists replaces the whole row,
        // is_read included, instead of failing.
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_MESSAGE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ChatMessage getMsgByMsgId(String uniqueId) {
        try (Cursor c = helper.getReadableDatabase().query(DBHelper.TABLE_MESSAGE, null, "unique_id = ?",
                new String[]{String.valueOf(uniqueId)}, null, null, null)) {
            // No row for the id gives null; try-with-resources closes the cursor on this path and
            // on the return below.
            if (!c.moveToFirst()) {
                return null;
            }
            ChatMessage message = new ChatMessage();
            message.setmUniqueId(c.getString(c.getColumnIndexOrThrow("unique_id")));
            message.setFrom(c.getString(c.getColumnIndexOrThrow("from_id")));
            message.setTo(c.getString(c.getColumnIndexOrThrow("to_id")));
            message.setmDirect(ChatMessage.Direct.values()[c.getInt(c.getColumnIndexOrThrow("direct"))]);
            message.setMsgType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
            message.setBody(c.getString(c.getColumnIndexOrThrow("body")));
            message.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
            message.setMsgTime(c.getLong(c.getColumnIndexOrThrow("msg_time")));
            message.setStatus(ChatMessage.Status.valueOf(c.getString(c.getColumnIndexOrThrow("status"))));
            return message;
        }
    }

    /**
     * Rewrites only body, remark and msg_type of the row with the message's unique id; when no row
     * has that id, nothing changes and no error is raised.
     */
    public void updateMessageBody(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("body", message.getBody());
        values.put("remark", message.getRemark());
        values.put("msg_type", message.getMsgType());
        helper.getWritableDatabase().update(DBHelper.TABLE_MESSAGE, values, "unique_id = ?", new String[]{message.getmUniqueId()});
    }

    /**
     * Changes only the status column, stored by name as in insertMessage; an unknown id updates no
     * row.
     */
    public void updateMessageStatus(String uniqueId, ChatMessage.Status status) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        helper.getWritableDatabase().update(DBHelper.TABLE_MESSAGE, values, "unique_id = ?", new String[]{uniqueId});
    }
}
