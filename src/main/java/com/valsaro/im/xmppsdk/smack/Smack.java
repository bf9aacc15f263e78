/*
 * The IM client as the app uses it: log in and out, send messages and IQs, and receive them.
 */
package com.valsaro.im.xmppsdk.smack;

import com.valsaro.im.xmppsdk.bean.ChatMessage;

import org.jivesoftware.smack.packet.IQ;

public interface Smack {
    boolean login(String uid, String token, String pushToken, String deviceId, String server);

    boolean logout();

    boolean isAuthenticated();

    void sendMessage(ChatMessage message);

    void sendIQParket(IQ iq);

    void setReceiveMessageListener();

    void setReceiveIQMessageLisener();

    void disconnect();
}
