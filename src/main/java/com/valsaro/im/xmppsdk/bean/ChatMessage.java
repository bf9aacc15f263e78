/*
 * One chat message as the app keeps it: its unique id (the stanza id), who sent it and to whom
 * (a user, or a group in a group chat), whether it was sent or received, its kind (text or image),
 * its body, a remark (the local file of an image), its time and its delivery status. toMessage
 * turns it into the Smack Message that goes out; a stored xml is sent again as it is.
 */
package com.valsaro.im.xmppsdk.bean;

import org.jivesoftware.smack.packet.Message;

public class ChatMessage {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    public enum Status {SUCCESS, FAIL, INPROGRESS, UPLOADINGFAIL}

    public enum Direct {SEND, RECEIVE}

    public enum ChatType {Chat, GroupChat}

    private String mUniqueId;
    private String from;
    private String to;
    private String participant;
    private String groupId;
    private ChatType chatType = ChatType.Chat;
    private Direct mDirect = Direct.SEND;
    private int msgType = TYPE_TEXT;
    private String body;
    private String remark;
    private long msgTime;
    private String xml;
    private Status status = Status.INPROGRESS;

    public ChatMessage() {
        mUniqueId = org.jivesoftware.smack.util.StringUtils.randomString(12);
        msgTime = System.currentTimeMillis();
    }

    public static Message toMessage(ChatMessage chatMessage) {
        Message message = new Message();
        message.setStanzaId(chatMessage.getmUniqueId());
        message.setType(chatMessage.isGroup() ? Message.Type.groupchat : Message.Type.chat);
        message.setBody(chatMessage.getBody());
        return message;
    }

    public void updateImageUrl(String url, String localPath) {
        msgType = TYPE_IMAGE;
        body = url;
        remark = localPath;
    }

    public boolean isGroup() {
        return chatType == ChatType.GroupChat;
    }

    public String getmUniqueId() {
        return mUniqueId;
    }

    public void setmUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct getmDirect() {
        return mDirect;
    }

    public void setmDirect(Direct direct) {
        mDirect = direct;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
