/*
 * Someone the user chats with: id, nick name and avatar URL.
 */
package com.valsaro.im.xmppsdk.bean;

public class ChatContact {

    private String mId;
    private String mNick;
    private String mAvatar;

    public ChatContact(String id, String nick, String avatar) {
        mId = id;
        mNick = nick;
        mAvatar = avatar;
    }

    public String getmId() {
        return mId;
    }

    public String getmNick() {
        return mNick;
    }

    public String getmAvatar() {
        return mAvatar;
    }
}
