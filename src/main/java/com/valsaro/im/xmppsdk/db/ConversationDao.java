/*
 * Stores the conversation list (one row per user or group chatted with, holding its newest message
 * and unread count) and the contacts' nick names and avatars.
 */
package com.valsaro.im.xmppsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;

public class ConversationDao {

    private static ConversationDao instance;
    private final DBHelper helper;

    private ConversationDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static synchronized ConversationDao getInstant(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context);
        }
        return instance;
    }

    /**
     * @return the conversation's row id, -1 when there is none with this chatter
     */
    public long findConversationId(String chatterId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT rowid FROM " + DBHelper.TABLE_CONVERSATION
                + " WHERE chatter_id = ?", new String[]{String.valueOf(chatterId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /**
     * @return the row id of the conversation whose newest message is this one, -1 when none
     */
    public long findConversationByMsgUniqueId(String uniqueId) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT rowid FROM " + DBHelper.TABLE_CONVERSATION
                + " WHERE newest_msg_id = ?", new String[]{String.valueOf(uniqueId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    public void insertConversation(ChatConversation conversation) {
        ContentValues values = new ContentValues();
        values.put("chatter_id", conversation.getmChatterId());
        values.put("is_group", conversation.isGroup() ? 1 : 0);
        values.put("direct", conversation.getmDirect());
        values.put("newest_content", conversation.getmNewestMsgContent());
        values.put("newest_sender", conversation.getmNewestSenderId());
        values.put("newest_msg_id", conversation.getmNewestMsgId());
        values.put("newest_time", conversation.getmNewestMsgTime());
        values.put("unread", conversation.getmUreadCount());
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE_CONVERSATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Makes the message the conversation's newest; addUnread counts it as one more unread message.
     */
    public void addANewMsgInConversation(String chatterId, ChatMessage message, String content, String senderId, boolean addUnread) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("UPDATE " + DBHelper.TABLE_CONVERSATION + " SET direct = ?, newest_content = ?, newest_sender = ?,"
                        + " newest_msg_id = ?, newest_time = ?, unread = unread + ? WHERE chatter_id = ?",
                new Object[]{message.getmDirect() == ChatMessage.Direct.SEND ? 0 : 1, content, senderId,
                        message.getmUniqueId(), message.getMsgTime(), addUnread ? 1 : 0, chatterId});
    }

    public ChatContact getContact(String id) {
        try (Cursor c = helper.getReadableDatabase().query(DBHelper.TABLE_CONTACT, new String[]{"nick", "avatar"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? new ChatContact(id, c.getString(0), c.getString(1)) : null;
        }
    }
}
