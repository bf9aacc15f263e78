/*
 * A conversation of the list: with whom (a user or group id), whether its newest message was sent
 * (0) or received (1), that message's content, id, sender and time, and how many are unread.
 */
package com.valsaro.im.xmppsdk.bean;

public class ChatConversation {

    /**
     * The key ConversationDao uses: rows are found and updated by chatter_id.
     */
    private final String mChatterId;
    /**
     * ConversationDao writes 0 for ChatMessage.Direct.SEND and 1 for anything else.
     */
    private int mDirect;
    private String mNewestMsgContent;
    /**
     * Stored as 1 or 0 in the is_group column.
     */
    private boolean isGroup;
    /**
     * addANewMsgInConversation raises the stored count by one per message flagged addUnread;
     * insertConversation writes this value as it is.
     */
    private int mUreadCount;
    private String mNewestSenderId;
    /**
     * The newest ChatMessage's unique id; findConversationByMsgUniqueId looks a conversation up by
     * it.
     */
    private String mNewestMsgId;
    private long mNewestMsgTime;

    /**
     * Only the chatter id is set here. Inserted without setters, the row has direct 0, unread 0,
     * time 0, not a group, and null text fields.
     */
    public ChatConversation(String chatterId) {
        mChatterId = chatterId;
    }

    public String getmChatterId() {
        return mChatterId;
    }

    public int getmDirect() {
        return mDirect;
    }

    public void setmDirect(int direct) {
        mDirect = direct;
    }

    public String getmNewestMsgContent() {
        return mNewestMsgContent;
    }

    public void setmNewestMsgContent(String content) {
        mNewestMsgContent = content;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean group) {
        isGroup = group;
    }

    public int getmUreadCount() {
        return mUreadCount;
    }

    public void setmUreadCount(int count) {
        mUreadCount = count;
    }

    public String getmNewestSenderId() {
        return mNewestSenderId;
    }

    public void setmNewestSenderId(String senderId) {
        mNewestSenderId = senderId;
    }

    public String getmNewestMsgId() {
        return mNewestMsgId;
    }

    public void setmNewestMsgId(String msgId) {
        mNewestMsgId = msgId;
    }

    public long getmNewestMsgTime() {
        return mNewestMsgTime;
    }

    public void setmNewestMsgTime(long time) {
        mNewestMsgTime = time;
    }
}
